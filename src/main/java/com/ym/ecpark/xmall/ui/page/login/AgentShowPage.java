/*
 * Displays a recommended agent's nickname and avatar, taken from the "recommend_user_info" page
 * argument on each onShow. onShow calls readArguments, which passes a UserInfo on to showUserInfo.
 * A null bundle, or a value that is not a UserInfo, leaves the views unchanged.
 */
package com.ym.ecpark.xmall.ui.page.login;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.ym.ecpark.common.image.ImageLoader;
import com.ym.ecpark.common.utils.DeprecatedUtils;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;

import java.io.Serializable;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

@InsertPageLayout(
    value = R.layout.page_agent_show,
    parent = R.id.llBaseContent
)
@NBSInstrumented
public class AgentShowPage extends BaseYmPage implements OnClickListener {

  @InjectView(R.id.ivAvatar)
  private ImageView avatarView;

  @InjectView(R.id.tvKnow)
  private TextView knowButton;

  @InjectView(R.id.tvNickname)
  private TextView nicknameView;


  public AgentShowPage(PageActivity activity, int pageType) {
    super(activity, pageType);
    // setupTitle only attaches this page as the tvKnow click listener, so the injected views must
    // be set once the super constructor returns.
    setupTitle();
  }

  @Override
  protected void setupViews() {
    titleHelper.setRightClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        NBSEventTraceEngine.onClickEventExit();
      }
    });
  }

  private void setupTitle() {
    knowButton.setOnClickListener(this);
  }

  @Override
  public void onShow() {
    super.onShow();
    readArguments();
  }

  /**
   * Runs on every onShow, so a changed argument is redrawn when the page reappears.
   */
  private void readArguments() {
    Bundle arg = (Bundle) getPageArgument();
    if (arg == null) {
      return;
    }
    Serializable serializable = arg.getSerializable("recommend_user_info");
    if (serializable == null || !(serializable instanceof UserInfo)) {
      return;
    }
    showUserInfo((UserInfo) serializable);
  }

  private void showUserInfo(UserInfo userInfo) {
    if (userInfo == null) {
      return;
    }
    DeprecatedUtils.doNothing("ABEN", "AgentAddPage onScanCodeSuccess userInfo = " + userInfo);
    nicknameView.setText(userInfo.getNickname());
    // The avatar URL goes to loadWithResource with ic_launcher as its resource argument.
    ImageLoader.getInstance().loadWithResource(userInfo.getAvatar(), avatarView,
        R.mipmap.ic_launcher);

  }

  @Override
  public void onClick(View v) {
    NBSEventTraceEngine.onClickEventEnter(v, this);
    switch (v.getId()) {
      case R.id.tvKnow:
        break;
    }
    NBSEventTraceEngine.onClickEventExit();
  }
}
