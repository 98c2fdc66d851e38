/*
 * Keeps one handler for the process that turns an uncaught exception's stack trace into a single
 * error log entry and then defers to the handler it replaced. getInstance builds it on first call
 * and the constructor performs the installation, so calling getInstance is what switches it on.
 */
package com.ym.ecpark.common.crash;

import android.annotation.SuppressLint;
import android.content.Context;

import app.context.AppContextHolder;
import com.ym.ecpark.common.log.core.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;

/**
 * Installs itself as the process-wide handler for uncaught exceptions, writes each one's stack
 * trace to the app's log and passes it on to the handler that was installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");

	public static CrashHandler getInstance(Context context) {
		if (instance == null) {
			instance = new CrashHandler(context);
		}

		return instance;
	}

	private CrashHandler(Context context) {
		// The previous handler is read before this one is installed, so chaining reaches it rather
		// than this object.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// With no current activity the exception goes straight to the previous handler without
		// being logged.
		if (AppContextHolder.getActivity() == null) {
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			}
			return;
		}

		String strInfo;
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		ex.printStackTrace(printWriter);
		strInfo = result.toString();
		printWriter.close();

		String log = "Stacktrace:\n\n" + strInfo + "===========\n";
		writeLog(log);

		// Passing it on lets the previous handler decide what happens to the process; with none,
		// the method just returns.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
	
	private void writeLog(String log){
		Logger.getInstance().error("xmall_error", log);
	}

}
