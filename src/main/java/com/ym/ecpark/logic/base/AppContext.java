/*
 * A single container for the whole process that holds the app's logic managers and gives each one
 * a typed getter. It is created lazily and thread-safely through getInstance. Each getter passes
 * that manager's class to the inherited getService, so callers get the right type without a cast.
 */
package com.ym.ecpark.logic.base;

import com.ym.ecpark.common.framework.service.ServiceContainer;
import com.ym.ecpark.logic.ad.AdManager;
import com.ym.ecpark.logic.chat.ChatLoginManager;
import com.ym.ecpark.logic.config.manager.ConfigManager;
import com.ym.ecpark.logic.config.manager.UpdateManager;
import com.ym.ecpark.logic.javascript.manager.JavascriptManager;
import com.ym.ecpark.logic.kickout.KickOutManager;
import com.ym.ecpark.logic.log.manager.LogUpLoadManager;
import com.ym.ecpark.logic.login.manager.LoginManager;
import com.ym.ecpark.logic.notice.NoticeManager;
import com.ym.ecpark.logic.page.manager.PageLogicManager;
import com.ym.ecpark.logic.passwd.manager.PassWdManager;
import com.ym.ecpark.logic.share.manager.ShareManager;
import com.ym.ecpark.logic.stat.manager.StatManager;
import com.ym.ecpark.logic.user.manager.UserManager;
import com.ym.ecpark.logic.xmall.GatewayRequest;
import com.ym.ecpark.logic.push.PushLogicManager;

public class AppContext extends ServiceContainer {

	/**
	 * volatile makes sure that any thread which reads a non-null instance also sees it fully
	 * constructed, which the double-checked locking below depends on.
	 */
	private static volatile AppContext instance = null;

	/**
	 * The private constructor leaves getInstance as the only way to get the container.
	 */
	private AppContext() {

	}

	public static AppContext getInstance() {
		// The unlocked check skips synchronization once the instance exists.
		if (instance == null) {
			synchronized (AppContext.class) {
				// The second check stops two threads that both saw null from each creating a
				// separate container.
				if (instance == null) {
					instance = new AppContext();
				}
			}
		}
		return instance;
	}

	/**
	 * Each getter below is keyed by a class literal, so the type passed and the return type must
	 * name the same manager.
	 */
	public LoginManager getLoginManager() {
		return getService(LoginManager.class);
	}

	public PageLogicManager getPageLogicManager() {
		return getService(PageLogicManager.class);
	}

	public UserManager getUserManager() {
		return getService(UserManager.class);
	}

	public JavascriptManager getJavascriptManager() {
		return getService(JavascriptManager.class);
	}
	
	
	public StatManager getStatManager() {
		return getService(StatManager.class);
	}
	
	public ConfigManager getConfigManager() {
		return getService(ConfigManager.class);
	}

	public ShareManager getShareManager() {
		return getService(ShareManager.class);
	}
	
	public NoticeManager getNoticeManager() {
		return getService(NoticeManager.class);
	}
	
	public ChatLoginManager getChatLoginManager(){
		return getService(ChatLoginManager.class);
	}
	
	public AdManager getAdManager() { return getService(AdManager.class); }
	
	public PushLogicManager getPushLogicManager() { return getService(PushLogicManager.class); }
	
	public PassWdManager getPassWdManager() { return getService(PassWdManager.class); }
	
	public KickOutManager getKickOutManager() { return getService(KickOutManager.class); }
	
	public LogUpLoadManager getLogUpLoadManager(){ return getService(LogUpLoadManager.class); }
	
	public UpdateManager getUpdateManager(){ return getService(UpdateManager.class); }
	
	public GatewayRequest getGatewayRequest(){ return getService(GatewayRequest.class); }
	

}
