/*
 * Sets up crash collection. init installs the local CrashHandler and then starts the Bugly
 * CrashReport library with the app version code as extra data. setUserId and reportException
 * forward to that library.
 */
package com.ym.ecpark.common.crash;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import app.context.AppContextHolder;
import com.ym.ecpark.common.utils.SystemUtil;

/**
 * 上传Crash信息到后台
 */
public class CrashReporter {
	private static volatile CrashReporter instance;
	private Context context;

	/**
	 * The context is the application context, so the reporter can start from Application.onCreate,
	 * before any activity. Without one (AppContextHolder not initialized) the constructor throws
	 * IllegalArgumentException.
	 */
	public static CrashReporter getInstance(){
		if(instance == null){
			// Double-checked locking on the volatile field builds at most one instance across
			// threads.
			synchronized (CrashReporter.class){
				if(instance == null){
					instance = new CrashReporter(AppContextHolder.getAppContext());
				}
			}
		}
		return instance;
	}

	private CrashReporter(Context context){
		if(context == null){
			throw new IllegalArgumentException("context can not be null");
		}

		this.context = context;
	}

	public void init(){
		CrashHandler.getInstance(context);
		configure();
	}

	private void configure(){
		if(context == null){
			return;
		}

		CrashReport.initCrashReport(context);
		// Tags reports with the app's version code.
		CrashReport.putUserData(context, "versionCode", String.valueOf(SystemUtil.getVersionCode(context)));
		CrashReport.setIsDevelopmentDevice(context, false);
	}

	public void setUserId(String userId){
		// Null or empty ids are ignored, keeping any earlier id.
		if(TextUtils.isEmpty(userId)){
			return;
		}

		CrashReport.setUserId(userId);
	}

	public void reportException(Throwable throwable){
		if(throwable == null){
			return;
		}

		// Sends an exception that was caught rather than a crash; null is ignored.
		CrashReport.postCatchedException(throwable);
	}

}
