/*
 * Records uncaught exceptions as "exception" StatRecord rows in SdkDatabase, then passes them on
 * to other handlers. install makes an instance the process-wide default handler once and keeps the
 * handler it replaces. uncaughtException calls recordException, which fills the device fields
 * through collectDeviceInfo before building the record, and then calls the optional user handler
 * and the kept handler, in that order. The device fields and crashTime are instance state that
 * each crash overwrites.
 */
package com.calnera.api.stat;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.calnera.api.Constants;
import com.calnera.api.SdkDatabase;
import com.calnera.api.util.ApiHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class EoeCrashHandler implements Constants, Thread.UncaughtExceptionHandler {

	private Context context;

	/**
	 * Optional; set through setUserHandler and called before the previous default handler.
	 */
	private IUncaughtExceptionHandler userHandler;

	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	/** 异常数据库 */
	private SdkDatabase database = null;

	private String board;

	private String sdkVersion;

	private String release;

	private String appVersion;

	private String uniCode;

	private long crashTime;

	private String locale;

	private boolean initialized = false;

	public void setUserHandler(IUncaughtExceptionHandler handler) {
		userHandler = handler;
	}

	/**
	 * Only the first call stores the context and swaps the handler; later calls change nothing, so
	 * the instance never saves itself as defaultHandler.
	 */
	public void install(Context tContext) {
		if (!initialized) {
			context = tContext;
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
		initialized = true;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A null throwable returns at once, without recording it or passing it to any handler.
		if (ex == null) {
			return;
		}
		try {
			// recordException returns true whenever it returns, also when recording fails, so both
			// handlers are called.
			if (recordException(ex)) {
				if (userHandler != null) {
					userHandler.doUncaughtException(thread, ex);
				}
				defaultHandler.uncaughtException(thread, ex);
			}
		} catch (Exception e) {
			Log.e("eoeSDK", "Error:", e);
		}
	}

	/**
	 * 将异常日志添加到数据库
	 */
	private boolean recordException(Throwable ex) {

		if (ex == null) {
			return true;
		}
		try {
			// The full printout from printStackTrace, including any cause chain, becomes causeBy;
			// the loop below keeps only this throwable's own frames, one per line, for stackTrace.
			StringWriter info = new StringWriter();
			PrintWriter printWriter = new PrintWriter(info);
			ex.printStackTrace(printWriter);

			StackTraceElement[] stackArray = ex.getStackTrace();
			StringBuffer stackTrace = new StringBuffer();
			for (int i = 0; i < stackArray.length; i++) {
				stackTrace.append(stackArray[i] + "\n");
			}

			// Must run before the record is filled, since it sets board, sdkVersion, release,
			// appVersion, uniCode and locale, which are read below.
			collectDeviceInfo(context);
			String datetime = ApiHelper.formatDate("yyyy-MM-dd HH:mm:ss");
			Date d = new Date();
			// Milliseconds since the epoch, stored as a decimal string in the timestamp next to
			// the formatted datetime.
			crashTime = d.getTime();
			String causeBy = info.toString();
			StatRecord record = new StatRecord();
			record.setType("exception");
			record.setPackageName(context.getPackageName());
			record.setTimestamp(String.valueOf(crashTime));
			record.setStackTrace(stackTrace.toString());
			record.setCauseBy(causeBy);
			record.setBoard(board);
			record.setSdkVersion(sdkVersion);
			record.setReleaseVersion(release);
			record.setVersionCode(appVersion);
			record.setLocale(locale);
			record.setUniqueCode(uniCode);
			record.setDateTime(datetime);

			if (context != null) {
				// A new SdkDatabase is made for each crash and closed after the single insert.
				database = new SdkDatabase(context);
			}
			database.open();
			long result = database.insertStat(record);
			Log.e("eoeSDK", "eoeSDK exception insert result : " + result);
			database.close();

		} catch (Exception e) {
			// Any failure while building or storing the record is swallowed, so the crash still
			// reaches both handlers.
			return true;
		}

		return true;

	}

	/**
	 * 收集设备信息
	 */
	private void collectDeviceInfo(Context context) {

		board = Build.BOARD;
		sdkVersion = Build.VERSION.SDK;
		release = String.valueOf(Build.VERSION.RELEASE);
		// appVersion uses the field context while the other lookups use the parameter;
		// recordException passes the field, so both are the same object.
		appVersion = String.valueOf(ApiHelper.getVersionCode(this.context));
		uniCode = ApiHelper.getDeviceId(context);
		locale = String.valueOf(context.getResources().getConfiguration().locale);
	}

}
