/*
 * Gathers device, screen, SIM operator and usage figures once, in the constructor, into fields.
 * toParamString then joins them into one key=value string separated by "&", which EoeService and
 * UploadTask send as the "hardware" parameter. Nothing is read again after construction, so
 * current values need a new instance.
 */
package com.calnera.api.stat;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.calnera.api.Constants;
import com.calnera.api.util.ApiHelper;
import com.calnera.api.util.RunStats;
import com.calnera.api.util.UsageStatsReader;

/**
 * 收集设备硬件信息并拼接为上传参数
 */
class HardwareInfo implements Constants {

	private Context context;

	private TelephonyManager telephony;

	private DisplayMetrics displayMetrics;

	private String model; // 手机型号

	private String brand; // 手机品牌

	private String dpi;

	private String board;

	private String sdkVersion;

	private String uniCode;

	private String product;

	private String productId;

	private String mcc;

	private String mnc;

	private int screenWidth;

	private int screenHeight;

	private String manufacturer;

	private String currentTime;

	private String lastUploadTime;

	private int runCount;

	private long totalRunTime;

	public HardwareInfo(Context context) {

		this.context = context;
		// The context must return the telephony and window services, since the constructor reads
		// both.
		telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		try {
			Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int rotation = display.getOrientation();

			// At ROTATION_0 the reported sizes are kept, and at any other rotation they are
			// swapped. For example, a display reporting 1920 wide and 1080 high under ROTATION_90
			// gives screenWidth 1080 and screenHeight 1920. If reading the display fails, both
			// stay 0.
			screenWidth = (rotation == Surface.ROTATION_0) ? display.getWidth() : display.getHeight();
			screenHeight = (rotation == Surface.ROTATION_0) ? display.getHeight() : display.getWidth();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		displayMetrics = new DisplayMetrics();
		displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		model = Build.MODEL;
		// Each such check only prints a stack trace when the value is empty; the value itself is
		// kept.
		try {
			if (TextUtils.isEmpty(model)) {
				throw new Throwable();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		manufacturer = Build.MANUFACTURER;
		try {
			if (TextUtils.isEmpty(manufacturer)) {
				throw new Throwable();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		dpi = String.valueOf(displayMetrics.densityDpi);
		try {
			if (TextUtils.isEmpty(dpi)) {
				throw new Throwable();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		board = Build.BOARD;
		brand = Build.BRAND;
		sdkVersion = Build.VERSION.SDK;
		try {
			if (TextUtils.isEmpty(sdkVersion)) {
				throw new Throwable();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		uniCode = ApiHelper.getDeviceId(this.context);
		product = Build.PRODUCT;
		productId = Build.ID;

		// When the SIM is not ready, mcc and mnc stay null and appear as "null" in toParamString.
		if (telephony.getSimState() == TelephonyManager.SIM_STATE_READY) {

			String netOperator = telephony.getNetworkOperator() + "";

			if (TextUtils.isEmpty(netOperator) && "".equals(netOperator)) {
				mcc = "-1";
				mnc = "-1";
			} else {
				// The operator string is the 3-digit MCC followed by the 2- or 3-digit MNC; for
				// example, "31026" gives mcc "310" and mnc "26", "310260" gives mnc "260".
				mcc = netOperator.substring(MCC_START, MCC_END);
				mnc = netOperator.substring(MNC_START);
			}
		}
		// Read with no date, unlike the "use" upload, which passes yesterday's date.
		RunStats runStats = UsageStatsReader.readUsage(context, null);
		currentTime = runStats.currentTime;
		runCount = runStats.runCount;
		totalRunTime = runStats.totalRunTime;
		// The "upt" value from the "sdk_shared" preferences, or "unknown" if none is stored.
		lastUploadTime = this.context.getSharedPreferences("sdk_shared", Context.MODE_PRIVATE).getString("upt", "unknown");

	}

	public String toParamString() {
		StringBuffer hardwareInfos = new StringBuffer();

		// The field order fixes the key order; the last pair, upt, has no trailing "&".
		hardwareInfos.append("model=" + model + "&");
		hardwareInfos.append("wh=" + screenWidth + "*" + screenHeight + "&");
		hardwareInfos.append("dpi=" + dpi + "&");
		hardwareInfos.append("brand=" + brand + "&");
		hardwareInfos.append("board=" + board + "&");
		hardwareInfos.append("sdk=" + sdkVersion + "&");
		hardwareInfos.append("mcc=" + mcc + "&");
		hardwareInfos.append("mnc=" + mnc + "&");
		hardwareInfos.append("manufacturer=" + manufacturer + "&");
		hardwareInfos.append("product=" + product + "&");
		hardwareInfos.append("product_id=" + productId + "&");
		hardwareInfos.append("uni_code=" + uniCode + "&");
		hardwareInfos.append("currenttime=" + currentTime + "&");
		hardwareInfos.append("runcount=" + runCount + "&");
		hardwareInfos.append("totalruntime=" + totalRunTime + "&");
		hardwareInfos.append("upt=" + lastUploadTime);

		// trim removes only leading and trailing whitespace.
		return hardwareInfos.toString().trim();
	}

}
