/*
 * Installs itself as the process-wide uncaught exception handler and keeps the handler that was
 * installed before it. On a crash it logs a text report of the exception and every cause in its
 * chain. If isSaveCrashLog is set, it also writes that report to a crash file. It then shows a
 * toast from a new looper thread, waits three seconds and exits the app.
 */
package com.valrelia.client.app.utils;

import android.content.Context;
import android.os.Looper;

import com.valrelia.client.app.AppConfig;
import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static Thread.UncaughtExceptionHandler mDefaultHandler;

	private static EDJApp sApp;

	private Context mContext;
	
	public static boolean isSaveCrashLog = true;

	/**
	 * The cast throws unless the context is the application object. The exception is swallowed so
	 * the handler is still installed, but sApp stays null and no exit call happens later.
	 */
	private CrashHandler(Context context) {
		try { // 异常仍然能捕获并写入日志
			if (sApp == null) {
				sApp = (EDJApp) context;
			}
		} catch (Exception e) {
		}
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static void init(Context context) {
		// A non-null saved handler is what blocks a second install. It stays null when no default
		// handler existed before, so later calls install again.
		if (mDefaultHandler == null) {
			new CrashHandler(context);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is built only when a previous handler exists. A null throwable makes
		// handleException return false, so it goes to that previous handler. Every other case
		// sleeps 3000 ms so the toast can show, then exits.
		if (mDefaultHandler != null && !handleException(ex)) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Logger.d("error : " + e);
			}
			if (sApp != null) {
				sApp.exit();
			}
		}
	}

	private boolean handleException(final Throwable ex) {
		boolean handled = false;
		if (ex == null) {
			Logger.d("no crash ?");
			handled = false;
		} else {
			Logger.e(ex.toString());
			Logger.e(createCrashMessage(ex));
			if (AppConfig.currentContextMode == AppConfig.ContextMode.TEST) {
				ex.printStackTrace();
			}

			if (isSaveCrashLog) {
				String strError = createCrashMessage(ex);
				Logger.d(strError);
				FileUtils.saveCrashLog(strError);
			}

			new Thread() {

				@Override
				public void run() {
					// The new thread needs its own Looper before it can show a toast. loop() keeps
					// that thread alive until the process ends.
					Looper.prepare();
					if (mContext != null) {
						AppInfo.showToast(mContext, R.string.error_crash);
					}
					Looper.loop();
				}
			}.start();
			handled = true;
		}
		return handled;
	}

	private String createCrashMessage(Throwable ex) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("==================crash begin==================").append("\n");
		buffer.append("crashtime: ").append(TimeUtil.getcurrentTimes()).append("\n");
		buffer.append("device: ").append(AppInfo.getDeviceName()).append("\n");
		buffer.append("app_ver: ").append(AppInfo.getAppVersion()).append("\n");
		buffer.append(getCrashInfo(ex));
		Throwable cause = ex.getCause();
		// Each cause is appended in turn, so an exception with two nested causes gives three
		// blocks.
		while (cause != null) {
			buffer.append(getCrashInfo(cause));
			cause = cause.getCause();
		}
		return buffer.toString();
	}

	private String getCrashInfo(Throwable e) {
		if (e == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		buffer.append(e.getClass().getName()).append(": ").append(e.getLocalizedMessage()).append("\n");
		StackTraceElement[] ste = e.getStackTrace();
		for (StackTraceElement s : ste) {
			// Writes one line per frame, for example "\tat: com.x.Foo.bar(Foo.java:12)".
			buffer.append("\tat: ").append(s.getClassName()).append(".").append(s.getMethodName()).append("(").append(s.getFileName()).append(":")
					.append(s.getLineNumber()).append(")\n");
		}
		return buffer.toString();
	}

}
