/*
 * Lets a user pick a recommending agent, either passed in as a page argument or found by scanning
 * a QR code. On each onShow the page reads a "source" flag and any preloaded UserInfo. A scan
 * result goes from onActivityResult to the login manager's queryAgent, whose onUserInfoReady
 * callback calls showAgentInfo. showAgentInfo stores recommendUser and swaps the two layouts, and
 * the visibility of showAgentLayout then decides what the title's right button does. Confirming
 * with tvKnow calls bindAgent, and onCountdown then routes the user according to source.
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
import com.ym.ecpark.common.framework.paginize.event.MessageEvent;
import com.ym.ecpark.common.image.ImageLoader;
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
    value = R.layout.page_agent_add,
    parent = R.id.llBaseContent
)
@NBSInstrumented
public class AgentAddPage extends BaseYmPage implements OnClickListener, CountdownListener,
    UserInfoReadyListener {

  @InjectView(R.id.ivScanCode)
  private ImageView scanCodeView;

  @InjectView(R.id.tvKnow)
  private TextView knowButton;

  @InjectView(R.id.llGetAgent)
  private View getAgentLayout;

  @InjectView(R.id.ivAvatar)
  private ImageView avatarView;

  @InjectView(R.id.tvNickname)
  private TextView nicknameView;

  @InjectView(R.id.llShowAgent)
  private View showAgentLayout;
  /**
   * Taken from the "source" argument. A value of 1 or 2 makes skip go back and makes a finished
   * bind post an event and close this page; any other value shows page 1002 exclusively instead.
   * It keeps its previous value if the argument bundle is null.
   */
  private int source = 0;

  /**
   * Holds the agent last displayed; selectRecommendAgent and onCountdown do nothing while it is
   * null.
   */
  private UserInfo recommendUser;

  public AgentAddPage(PageActivity activity, int pageType) {
    super(activity, pageType);
    // The injected views are used here, so they must already be set once the super constructor
    // returns.
    bindClickListeners();
  }

  /**
   * Runs on every onShow, so the arguments are re-read whenever the page reappears. An argument
   * that is absent or is not a UserInfo leaves the layouts as they are.
   */
  private void setupTitle() {
    Bundle arg = (Bundle) getPageArgument();
    if (arg == null) {
      return;
    }
    source = arg.getInt("source", 0);
    Serializable serializable = arg.getSerializable("recommend_user_info");

    if (serializable == null || !(serializable instanceof UserInfo)) {
      return;
    }
    showAgentInfo((UserInfo) serializable);
  }

  @Override
  protected void setupViews() {
    titleHelper.setRightTextRes(R.string.skip);
    titleHelper.setRightClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The visibility of showAgentLayout serves as the page state. Once an agent is shown the
        // button reads rescan and reopens the scanner; before that it acts as skip.
        if (showAgentLayout.getVisibility() == View.VISIBLE) {
          // 重新扫码
          openScanner();
        } else {
          if (source == 1 || source == 2) {
            onBackClicked();
          } else {
            AppContext.getInstance().getPageLogicManager().showPageExclusively(1002);
          }
        }
        NBSEventTraceEngine.onClickEventExit();
      }
    });
  }

  private void bindClickListeners() {
    scanCodeView.setOnClickListener(this);
    knowButton.setOnClickListener(this);
  }

  @Override
  public void onShow() {
    super.onShow();
    setupTitle();
  }

  private void openScanner() {
    // Without a camera only a toast appears. Otherwise CaptureActivity starts with request code 1,
    // and its outcome comes back through onActivityResult.
    if (DeviceUtils.hasCamera(activity)) {
      Intent intent = new Intent(activity, CaptureActivity.class);
      activity.startActivityForResult(intent, 1);
    } else {
      Toast.makeText(activity, R.string.open_camera_permission, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onClick(View v) {
    NBSEventTraceEngine.onClickEventEnter(v, this);
    switch (v.getId()) {
      case R.id.ivScanCode:
        openScanner();
        break;
      case R.id.tvKnow:
        selectRecommendAgent();
        break;
    }
    NBSEventTraceEngine.onClickEventExit();
  }

  private void selectRecommendAgent() {
    if (recommendUser == null) {
      return;
    }
    UserInfo userInfo = AppContext.getInstance().getUserManager().getUserInfo();
    if (userInfo == null) {
      return;
    }
    // Members get a dialog and no request is sent. For anyone else the spinner starts here and is
    // cleared by hideLoading in the listener callbacks.
    if (userInfo.isMember()) {
      DialogHelper.showMessageRes(activity, R.string.member_can_not_select_agent);
      return;
    }
    showLoading();
    AppContext.getInstance().getLoginManager().bindAgent(recommendUser.getId(), this);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only result code 161 is handled as a scan; the decoded text sits in the extras under
    // "qr_scan_result".
    if (resultCode == 161) {
      // 处理扫描结果
      Bundle bundle = data.getExtras();
      String result = bundle.getString("qr_scan_result");
      submitScanResult(result);
    }
  }


  private void submitScanResult(String result) {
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

    showAgentInfo(userInfo);
  }

  @Override
  public void onError(int errCode, String errMsg) {
    hideLoading();
    DialogHelper.showMessage(activity, errMsg);
  }

  private void showAgentInfo(UserInfo userInfo) {
    if (userInfo == null) {
      return;
    }
    // Storing the user here is what later lets tvKnow bind this agent's id.
    recommendUser = userInfo;

    getAgentLayout.setVisibility(View.GONE);
    showAgentLayout.setVisibility(View.VISIBLE);
    // The label switches to rescan to match the branch the title click listener now takes.
    titleHelper.setRightTextRes(R.string.rescan);

    nicknameView.setText(userInfo.getNickname());
    ImageLoader.getInstance().loadWithResource(userInfo.getAvatar(),
        avatarView, R.mipmap.ic_avatar);
  }

  @Override
  public void onCountdown(long time) {
    hideLoading();
    if (recommendUser == null) {
      return;
    }
    // For source 1 or 2 this posts a MessageEvent of type 1 and removes this page. Otherwise it
    // shows page 1002 exclusively, the same target skip uses.
    if (source == 1 || source == 2) {
      MessageEvent messageEvent = new MessageEvent();
      messageEvent.setEventType(1);
      postEvent(messageEvent);
      AppContext.getInstance().getPageLogicManager().removePage(this);
    } else {
      AppContext.getInstance().getPageLogicManager().showPageExclusively(1002);
    }
  }

  @Override
  public void onError2(int errCode2, String errMsg) {
    hideLoading();
    DialogHelper.showMessage(activity, errMsg);
  }
}
