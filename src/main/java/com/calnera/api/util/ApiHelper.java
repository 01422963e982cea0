/*
 * Builds request URLs for a remote API by appending device details and a signed set of query
 * parameters, and also supplies small date, hex and resource-id helpers. Callers first set the
 * key, secret and channel through the static setters. buildUrl then appends, for any positive
 * mode, screen, SDK, locale, version, device id and package parameters, followed by a nonce, a
 * millisecond timestamp and an MD5 signature computed with Md5Util. Display and package details
 * are read once and cached in static fields, as is the device id. loadResourceIds fills static
 * name-to-id maps by reflection, and getResourceId needs it to have run first.
 */
package com.calnera.api.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.calnera.api.Constants;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public final class ApiHelper implements Constants {
	private static String appId = "";
	private static String userId = "";
	/**
	 * Sent as the channel parameter; setChannel ignores null or empty values, so that setter never
	 * makes it blank.
	 */
	private static String channel = "other";
	private static final int maxEntries = 40;
	private static String appKey = "";
	private static String appSecret = "";
	private static final String apiVersion = "1.0";
	/**
	 * Placeholder until appendDeviceParams replaces it with Build.MODEL on its first run;
	 * buildSignedUrl calls that method before the signing step, so signed URLs carry the device's
	 * model.
	 */
	private static String phoneModel = "phone_model";

	/**
	 * buildSignedUrl checks only whether the mode is positive: 0 leaves the URL unsigned, and 1, 2
	 * and 3 all add the same device and signature parameters.
	 */
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_NONE = 0;
	public static final int MODE_SIMPLE = 1;
	public static final int MODE_FULL = 2;
	public static final int MODE_ADVANCED = 3;
	public static final int MODE_MAX = 3;

	/**
	 * Lowercase digits indexed by a nibble value from 0 to 15, used by toHex.
	 */
	private static char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private static final String KEY_DEV_KEY = "dev_key";
	private static final String KEY_DEV_SIG = "dev_sig";
	private static final String KEY_APP_KEY = "app_key";
	private static final String KEY_CHANNEL = "channel";
	private static final String KEY_NONCE = "nonce";
	private static final String KEY_TIMESTAMP = "timestamp";
	private static final String KEY_PHONE_MODEL = "phone_model";

	private static final String KEY_HEIGHT = "h";
	private static final String KEY_WIDTH = "w";
	private static final String KEY_DPI = "dpi";
	private static final String KEY_SDK = "sdk";
	private static final String KEY_LOCALE = "locale";

	private static final String KEY_VERSION = "ver";
	private static final String KEY_VERSION_NAME = "ver_name";
	private static final String KEY_UNIQUELY_CODE = "uniquely_code";

	private static final String KEY_PACKAGE = "package";

	private static final String KEY_VERSION_PARAM = "v";


	private static final SecureRandom random = new SecureRandom();
	/**
	 * Shared scratch buffer for buildSignature; it is touched only while its own lock is held and
	 * is emptied after each use.
	 */
	private static final StringBuilder signBuilder = new StringBuilder();

	/**
	 * Cache filled by getDeviceId; because it is public, a non-empty value assigned from outside
	 * is returned without querying the system.
	 */
	public static String deviceId;
	private static int screenHeight = 0;
	private static int screenWidth = 0;
	private static int dpi = 0;
	private static String sdkVersion;

	private static int versionCode;
	private static String versionName;
	private static String packageName;
	/**
	 * Set once appendDeviceParams has read display, SDK, model and package details; later calls
	 * reuse the cached statics.
	 */
	private static boolean displayInfoLoaded = false;

	static {
		// Seeds the shared generator with 20 bytes from its own seed source; on SecureRandom,
		// setSeed adds to the existing seed rather than replacing it.
		random.setSeed(random.generateSeed(20));
	}

	public static void setAppId(String appId) {
		ApiHelper.appId = appId;
	}

	public static void setUserId(String userId) {
		ApiHelper.userId = userId;
	}

	public static void setChannel(String channel) {
		if (!TextUtils.isEmpty(channel)) {
			ApiHelper.channel = channel;
		}
	}

	public static void setAppKey(String appKey) {
		ApiHelper.appKey = appKey;
	}

	public static void setAppSecret(String appSecret) {
		ApiHelper.appSecret = appSecret;
	}

	private ApiHelper() {
	}

	/**
	 * Returns the cached id when one is held. Otherwise it asks the telephony service and, if that
	 * gives nothing, falls back to the Wi-Fi MAC address. An empty result is stored too, so the
	 * next call looks the id up again.
	 */
	public static final String getDeviceId(Context context) {
		if (TextUtils.isEmpty(deviceId)) {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telManager.getDeviceId();
			if (TextUtils.isEmpty(deviceId)) {
				WifiManager wm = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				deviceId = wm.getConnectionInfo().getMacAddress();
			}
		}
		return deviceId;

	}

	/**
	 * Concatenates fixed key names with their values, appends the secret, then hashes. For
	 * example, app key k, nonce n, timestamp 5 and secret s hash the string
	 * app_keyknoncentimestamp5s. The lock stops concurrent callers from interleaving their appends
	 * in the shared builder.
	 */
	private static String buildSignature(long timestamp, String nonce) {
		String signature = null;
		synchronized (signBuilder) {
			signBuilder.append(KEY_APP_KEY).append(appKey);
			signBuilder.append(KEY_NONCE).append(nonce);
			signBuilder.append(KEY_TIMESTAMP).append(timestamp);
			signBuilder.append(appSecret);
			signature = Md5Util.md5(signBuilder.toString());
			// Clearing the builder here keeps this signature's text out of the next one.
			signBuilder.delete(0, signBuilder.length());
		}
		return signature;
	}

	/**
	 * 20 random bytes become a 40-character lowercase hex string.
	 */
	public static String generateNonce() {
		byte[] buf = new byte[20];
		random.nextBytes(buf);
		return toHex(buf);
	}

	public static String buildUrl(Context context, String url, int mode) {
		return buildSignedUrl(context, url, mode);
	}

	/**
	 * A null URL returns null. With mode 0 the URL is only parsed and rebuilt by Uri. Otherwise
	 * device parameters are appended before the signing parameters, so they come first in the
	 * query. The millisecond timestamp is taken once here and used by both the signature and the
	 * timestamp parameter.
	 */
	private static String buildSignedUrl(Context context, String url, int mode) {
		if (url == null) {
			return null;
		}
		Uri.Builder builder = Uri.parse(url).buildUpon();
		long timestamp = System.currentTimeMillis();
		if (mode > 0) {
			builder = appendDeviceParams(context, builder);
			builder = appendSignParams(builder, timestamp);

		}
		String resultUrl = builder.toString();
		return resultUrl;
	}

	/**
	 * The signature covers only the app key, nonce and timestamp plus the secret; the other
	 * parameters are sent alongside it. The app key is sent twice, under dev_key and under
	 * app_key.
	 */
	private static Uri.Builder appendSignParams(Uri.Builder builder,
			long timestamp) {
		if (builder == null) {
			return null;
		}
		String nonce = generateNonce();
		String signature = buildSignature(timestamp, nonce);
		return builder.appendQueryParameter(KEY_DEV_KEY, appKey)
				.appendQueryParameter(KEY_DEV_SIG, signature)
				.appendQueryParameter(KEY_APP_KEY, appKey)
				.appendQueryParameter(KEY_NONCE, nonce)
				.appendQueryParameter(KEY_TIMESTAMP, String.valueOf(timestamp))
				.appendQueryParameter(KEY_VERSION_PARAM, apiVersion)
				.appendQueryParameter(KEY_CHANNEL, channel)
				.appendQueryParameter(KEY_PHONE_MODEL, phoneModel);
	}

	/**
	 * On the first call it reads display size, density, SDK, model and package info into statics.
	 * Every call then appends those cached values, together with the locale and device id, which
	 * are read on each call.
	 */
	private static Uri.Builder appendDeviceParams(Context context,
			Uri.Builder builder) {
		if (builder == null) {
			return null;
		}
		if (!displayInfoLoaded) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display dc = wm.getDefaultDisplay();
			int h = dc.getHeight();
			int w = dc.getWidth();
			// A zero side only prints the current stack trace; the reported values are still
			// stored.
			if (h == 0 || w == 0) {
				try {
					throw new Throwable();
				} catch (Throwable ignore) {
					ignore.printStackTrace();
				}
			}
			// rotations 0 and 2 (180 degrees) keep the display's natural orientation
			int height = dc.getOrientation() % 2 == 0 ? h
					: w;
			int width = dc.getOrientation() % 2 == 0 ? w
					: h;

			// When the display is turned by 90 or 270 degrees the sides are swapped back, so a
			// rotated display reporting w=800, h=480 is stored as width 480, height 800.
			screenHeight = height;
			screenWidth = width;

			DisplayMetrics dm = new DisplayMetrics();
			dc.getMetrics(dm);
			// The display's own metrics; for example, xdpi 160 and ydpi 160 give 160.
			dpi = Math.round((dm.xdpi + dm.ydpi) / 2);
			if (dpi == 0) {
				try {
					throw new Throwable();
				} catch (Throwable th) {
					th.printStackTrace();
				}
			}

			// Build.VERSION.SDK is the API level as a string.
			sdkVersion = Build.VERSION.SDK;

			phoneModel = Build.MODEL;
			if (TextUtils.isEmpty(phoneModel)) {
				try {
					throw new Throwable();
				} catch (Throwable th) {
					th.printStackTrace();
				}
			}
			PackageInfo packageInfo;
			PackageManager pm = context.getPackageManager();
			// If the package is not found, versionCode keeps its previous value (0 at first) and
			// the name fields stay null. The loaded flag is still set afterwards, so the lookup is
			// not retried.
			try {
				packageInfo = pm
						.getPackageInfo(context.getPackageName(), 0);
				versionCode = packageInfo.versionCode;
				versionName = packageInfo.versionName;
				packageName = packageInfo.packageName;
			} catch (NameNotFoundException e) {

			}
			// Set last, so the block has filled every cached field before later calls skip it.
			displayInfoLoaded = true;
		}
		String deviceId = ApiHelper.getDeviceId(context);
		// The locale is sent through String.valueOf, i.e. in its toString form such as en_US.
		Locale locale = context.getResources().getConfiguration().locale;
		return builder
				.appendQueryParameter(KEY_HEIGHT, String.valueOf(screenHeight))
				.appendQueryParameter(KEY_WIDTH, String.valueOf(screenWidth))
				.appendQueryParameter(KEY_DPI, String.valueOf(dpi))
				.appendQueryParameter(KEY_SDK, sdkVersion)
				.appendQueryParameter(KEY_LOCALE, String.valueOf(locale))
				.appendQueryParameter(KEY_VERSION, String.valueOf(versionCode))
				.appendQueryParameter(KEY_VERSION_NAME, versionName)
				.appendQueryParameter(KEY_UNIQUELY_CODE, deviceId)
				.appendQueryParameter(KEY_PACKAGE, packageName);
	}

	/**
	 * Turns each byte into two lowercase hex characters, high nibble first; null or empty input
	 * gives an empty string. The unsigned shift and mask keep negative bytes in range: -1 (0xFF)
	 * gives (k >>> 4) & 0x0F = 15 and k & 0x0F = 15, so "ff".
	 */
	public static String toHex(byte[] buffer) {
		if (buffer == null || buffer.length <= 0) {
			return "";
		}

		int length = buffer.length;
		char[] buf = new char[length * 2];

		int i = 0;
		int j = 0;

		while (i < length) {
			int k = buffer[i];
			buf[j++] = HEX_CHARS[(k >>> 4) & 0x0F];
			buf[j++] = HEX_CHARS[k & 0x0F];
			i += 1;
		}

		return new String(buf);
	}

	/**
	 * get version code, or 0 if it cannot be read
	 */
	public static int getVersionCode(Context context) {
		// Any exception, not only a missing package, is printed and gives 0.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}


	/**
	 * Formats the current time in the default locale and time zone; SimpleDateFormat throws
	 * IllegalArgumentException for an invalid pattern.
	 */
	public static String formatDate(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date());
	}

	public static String getYesterdayDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date();
		long time = date.getTime();
		// Subtracts 86,400,000 ms, which fits in an int, and formats the result as yyyyMMdd; a
		// call at 00:30 on the 1st of a month gives the last day of the previous month.
		Date yesterday = new Date(time - (1000 * 60 * 60 * 24));
		return sdf.format(yesterday);
	}

	/**
	 * Treats -1 as outside today. Any other time counts as today when it falls between today's
	 * 00:00:00 and 23:59:59 in the default time zone, both bounds inclusive. If parsing fails, it
	 * returns false.
	 */
	public static boolean isOutsideToday(long time) {
		if (time == -1) {
			return true;
		} else {
			StringBuffer sb = new StringBuffer(formatDate("yyyy-MM-dd "));
			// begin is copied out before replace changes the same buffer; replace then turns the
			// buffer into the end bound by swapping everything after the space for 23:59:59.
			String begin = sb.append("00:00:00").toString();
			String end = sb.replace(sb.indexOf(" ") + 1, sb.length(),
					"23:59:59").toString();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date beginTime = sdf.parse(begin);
				Date endTime = sdf.parse(end);
				if (time >= beginTime.getTime() && time <= endTime.getTime()) {
					return false;
				} else {
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * Name-to-id maps filled by loadResourceIds and read by getResourceId; keys are field names
	 * and values are Integer ids.
	 */
	public static HashMap drawableIds = new HashMap();
	public static HashMap layoutIds = new HashMap();
	public static HashMap viewIds = new HashMap();
	public static HashMap stringIds = new HashMap();

	/**
	 * Reads the static fields of the app's generated R$drawable, R$layout, R$id and R$string
	 * classes, in that order. Any exception stops loading and logs its message; entries loaded
	 * before the failure stay in the maps.
	 */
	public static void loadResourceIds(Context context) {

		try {
			Field[] fields = Class.forName(
					context.getPackageName() + ".R$drawable").getFields();
			String fieldName = null;
			for (int i = 0; i < fields.length; i++) {
				fieldName = fields[i].getName();
				// Field.get ignores its argument for static fields, so the name passed here has no
				// effect.
				drawableIds.put(fieldName, Integer.parseInt(fields[i].get(
						fieldName).toString()));
			}
			fields = Class.forName(context.getPackageName() + ".R$layout")
					.getFields();
			fieldName = null;
			for (int i = 0; i < fields.length; i++) {
				fieldName = fields[i].getName();
				layoutIds.put(fieldName, Integer.parseInt(fields[i].get(
						fieldName).toString()));
			}
			fields = Class.forName(context.getPackageName() + ".R$id")
					.getFields();
			fieldName = null;
			for (int i = 0; i < fields.length; i++) {
				fieldName = fields[i].getName();
				viewIds.put(fieldName, Integer.parseInt(fields[i].get(fieldName)
						.toString()));
			}
			fields = Class.forName(context.getPackageName() + ".R$string")
					.getFields();
			fieldName = null;
			for (int i = 0; i < fields.length; i++) {
				fieldName = fields[i].getName();
				stringIds.put(fieldName, Integer.parseInt(fields[i]
						.get(fieldName).toString()));
			}
		} catch (Exception e) {
			Log.e("exception", e.getMessage());
		}
	}

	/**
	 * Looks the name up in the map for the given type; a type other than drawable, layout, id or
	 * string returns 0.
	 */
	public static int getResourceId(String ResType, String ResName) {
		int ids = 0;
		if ("drawable".equals(ResType)) {
			ids = Integer.parseInt(drawableIds.get(ResName).toString());
		} else if ("layout".equals(ResType)) {
			ids = Integer.parseInt(layoutIds.get(ResName).toString());
		} else if ("id".equals(ResType)) {
			ids = Integer.parseInt(viewIds.get(ResName).toString());
		} else if ("string".equals(ResType)) {
			ids = Integer.parseInt(stringIds.get(ResName).toString());
		}
		return ids;
	}

}
