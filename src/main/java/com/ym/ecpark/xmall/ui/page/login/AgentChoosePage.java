/*
 * Shows two candidate agents, current and old, and binds whichever row the user taps. onShow reads
 * both agents as UserInfo page arguments, and showAgents fills the rows only when both are
 * present. A rescan goes through CaptureActivity, onActivityResult and queryAgent, and
 * onUserInfoReady then replaces only currentAgent before redrawing. Tapping a row calls
 * chooseAgent, which refuses members and otherwise calls bindAgent with this page as listener. The
 * back button removes this page and opens page 1004.
 */
package com.ym.ecpark.xmall.ui.page.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.activity.CaptureActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.ym.ecpark.common.image.ImageLoader;
import com.ym.ecpark.common.utils.DeprecatedUtils;
import com.ym.ecpark.common.utils.DeviceUtils;
import com.ym.ecpark.common.utils.DialogHelper;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.login.manager.CountdownListener;
import com.ym.ecpark.logic.login.manager.UserInfoReadyListener;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;

import java.io.Serializable;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

@InsertPageLayout(
    value = R.layout.page_agent_choose,
    parent = R.id.llBaseContent
)
@NBSInstrumented
public class AgentChoosePage extends BaseYmPage implements OnClickListener, CountdownListener,
    UserInfoReadyListener {

  @InjectView(R.id.llCurrentAgent)
  private View currentAgentLayout;

  @InjectView(R.id.ivAvatar)
  private ImageView currentAvatar;

  @InjectView(R.id.tvNickname)
  private TextView currentNickname;

  @InjectView(R.id.llOldAgent)
  private View oldAgentLayout;

  @InjectView(R.id.ivOldAvatar)
  private ImageView oldAvatar;

  @InjectView(R.id.tvOldNickname)
  private TextView oldNickname;


  /**
   * Set from "current_agent_info" or replaced by a scan result; the top row binds whatever it
   * holds when tapped.
   */
  private UserInfo currentAgent;
  /**
   * Set only from "old_agent_info"; scanning never changes it.
   */
  private UserInfo oldAgent;


  public AgentChoosePage(PageActivity activity, int pageType) {
    super(activity, pageType);
    // Despite its name, setupTitle only wires the two row click listeners. The injected views must
    // therefore be set once the super constructor returns.
    setupTitle();
  }

  @Override
  protected void setupViews() {
    titleHelper.setBackClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // This page is removed before page 1004 is opened.
        AppContext.getInstance().getPageLogicManager().removePage(AgentChoosePage.this);
        AppContext.getInstance().getPageLogicManager().openPage(1004);
        NBSEventTraceEngine.onClickEventExit();
      }
    });
    titleHelper.setRightTextRes(R.string.rescan);
    titleHelper.setRightClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        openScanner();
        NBSEventTraceEngine.onClickEventExit();
      }
    });
  }

  private void setupTitle() {
    currentAgentLayout.setOnClickListener(this);
    oldAgentLayout.setOnClickListener(this);
  }

  @Override
  public void onShow() {
    super.onShow();
    readArguments();
  }

  private void openScanner() {
    if (DeviceUtils.hasCamera(activity)) {
      Intent intent = new Intent(activity, CaptureActivity.class);
      activity.startActivityForResult(intent, 1);
    } else {
      Toast.makeText(activity, R.string.open_camera_permission, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Order matters here. If "current_agent_info" is missing or of another type, "old_agent_info" is
   * never read and both fields keep any earlier values. A current agent that arrives without an
   * old one is stored, but nothing is drawn.
   */
  private void readArguments() {
    Bundle arg = (Bundle) getPageArgument();
    if (arg == null) {
      return;
    }
    Serializable serializable = arg.getSerializable("current_agent_info");
    if (serializable == null || !(serializable instanceof UserInfo)) {
      return;
    }
    currentAgent = (UserInfo) serializable;

    Serializable oldAgentSerializable = arg.getSerializable("old_agent_info");
    if (oldAgentSerializable == null || !(oldAgentSerializable instanceof UserInfo)) {
      return;
    }
    oldAgent = (UserInfo) oldAgentSerializable;

    showAgents();
  }

  private void showAgents() {
    // Both agents are required. If either is null the rows keep their previous content, so a scan
    // result cannot fill an empty page on its own.
    if (currentAgent == null || oldAgent == null) {
      return;
    }
    currentNickname.setText(currentAgent.getNickname());
    ImageLoader.getInstance().loadWithResource(currentAgent.getAvatar(), currentAvatar,
        R.mipmap.ic_launcher);

    oldNickname.setText(oldAgent.getNickname());
    ImageLoader.getInstance().loadWithResource(oldAgent.getAvatar(), oldAvatar,
        R.mipmap.ic_launcher);
  }

  @Override
  public void onClick(View v) {
    NBSEventTraceEngine.onClickEventEnter(v, this);
    switch (v.getId()) {
      case R.id.llCurrentAgent:
        // chooseAgent receives the field's value at tap time, so after a rescan the top row binds
        // the scanned agent.
        chooseAgent(currentAgent);
        break;
      case R.id.llOldAgent:
        chooseAgent(oldAgent);
        break;
    }
    NBSEventTraceEngine.onClickEventExit();
  }

  private void chooseAgent(UserInfo agent) {
    if (agent == null) {
      return;
    }
    UserInfo userInfo = AppContext.getInstance().getUserManager().getUserInfo();
    if (userInfo == null) {
      return;
    }
    // Members get a dialog and no request is sent. For anyone else the spinner starts here and
    // each listener callback hides it.
    if (userInfo.isMember()) {
      DialogHelper.showMessageRes(activity, R.string.member_can_not_select_agent);
      return;
    }
    showLoading();
    AppContext.getInstance().getLoginManager().bindAgent(agent.getId(), this);
  }

  @Override
  public void onCountdown(long time) {
    // Only the spinner is cleared here and no navigation follows, so the page stays open.
    hideLoading();
  }

  @Override
  public void onError2(int errCode2, String errMsg) {
    hideLoading();
    DialogHelper.showMessage(activity, errMsg);

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Result code 161 marks a scan; the decoded text is in the extras under "qr_scan_result".
    if (resultCode == 161) {
      // 处理扫描结果
      Bundle bundle = data.getExtras();
      String result = bundle.getString("qr_scan_result");
      String message = "scanResult = " + result;
      DeprecatedUtils.doNothing("ABEN", "AgentAddPage onActivityResult scanResult = " + result);
      submitScanResult(result);
    }
  }

  private void submitScanResult(String result) {
    // Empty or null scan text is ignored, with no spinner and no request.
    if (TextUtils.isEmpty(result)) {
      return;
    }
    showLoading();
    AppContext.getInstance().getLoginManager().queryAgent(result, this);
  }

  @Override
  public void onUserInfoReady(UserInfo userInfo) {
    hideLoading();
    if (userInfo == null) {
      return;
    }
    currentAgent = userInfo;
    showAgents();
  }

  @Override
  public void onError(int errCode, String errMsg) {
    hideLoading();
    DialogHelper.showMessage(activity, errMsg);
  }
}
