/*
 * Records user activity into SdkDatabase and keeps scheduling state in the "sdk_shared"
 * preferences. Launch and exit calls insert habit rows tagged with the current session id, which
 * changes only when the app's version code is first seen or rises. Event calls insert tagged rows,
 * and timed events take two calls. isSendDue and markSent compare and update the last-send time
 * for each content type, file or event.
 */
package com.calnera.api.stat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.Log;

import com.calnera.api.Constants;
import com.calnera.api.SdkDatabase;
import com.calnera.api.download.NetworkUtils;
import com.calnera.api.util.ApiHelper;
import com.calnera.api.util.RunStats;
import com.calnera.api.util.UsageStatsReader;

import java.util.Date;

/**
 * 记录启动习惯、返回习惯、各类事件
 * 
 *
 */
public class StatReporter implements Constants{
	
	/**
	 * Starts at 0 in each new instance, so the first launch recorded by an instance starts a
	 * session whenever readUsage returns stats.
	 */
	private int lastVersion;

	/**
	 * Stays null until a launch starts a session; exit rows recorded before that carry a null
	 * session id.
	 */
	private String sessionId = null;
	
	private Context context; 
	private SdkDatabase dbHelper = null;
	private long currentTime;

	/**
	 * Row of the pending timed event; only one is tracked, so a second start before an end
	 * replaces it.
	 */
	private long eventRowId;
	
	/**
	 * 记录启动行为
	 * 
	 * @param ctx 启动的activity
	 */
	public void recordHabitLaunch(Context ctx) {
		
		context = ctx;
		
		/*
		 * 每次记录启动行为，检查版本是否变更
		 *   1.versionCode变成了更大的值，
		 *   2.之前的versionCode为0(即第一次启动)
		 */
		if(checkVersionChanged(ctx)){
			sessionId = createSessionId(ctx);
			if(TextUtils.isEmpty(sessionId)){
				sessionId = "0";
			}
		}
		
		// Launch rows store both the raw milliseconds and a formatted date string.
		currentTime = (new Date()).getTime();
		String curTimeStr = ApiHelper.formatDate("yyyy-MM-dd HH:mm:ss");
		String className = ctx.getClass().getSimpleName();
		StatRecord record = new StatRecord();
		record.setType("habit");
		record.setClassName(className);
		record.setPackageName(ctx.getPackageName());
		record.setSessionId(sessionId);
		record.setTimestamp(String.valueOf(currentTime));
		record.setState("0");//0=打开1=退出
		record.setDateTime(curTimeStr);
		try{
			dbHelper = new SdkDatabase(context);
			dbHelper.open();
			dbHelper.insertHabitStat(record);
		}catch(Exception e) {
			Log.e("eoeSDK", e.getMessage());
		}finally{
			dbHelper.close();
		}
		
	}
	
	/**
	 * Writes the same row as a launch with state "1", but with no version check, so it reuses
	 * whatever session id the instance holds.
	 */
	public void recordHabitExit(Context ctx){
		String curTimeStr = ApiHelper.formatDate("yyyy-MM-dd HH:mm:ss");
		String className = ctx.getClass().getSimpleName();
		currentTime = (new Date()).getTime();
		StatRecord record = new StatRecord();
		record.setType("habit");
		record.setClassName(className);
		record.setPackageName(ctx.getPackageName());
		record.setSessionId(sessionId);
		record.setTimestamp(String.valueOf(currentTime));
		record.setState("1");
		record.setDateTime(curTimeStr);
		try{
			dbHelper = new SdkDatabase(ctx);
			dbHelper.open();
			dbHelper.insertHabitStat(record);
		}catch(Exception e) {
			Log.e("eoeSDK", e.getMessage());
		}finally{
			if(dbHelper != null){
				dbHelper.close();
			}
		}
	}
	
	/**
	 * Example: lastVersion 0 and current 5 gives true and stores 5; 5 again gives false; 6 gives
	 * true. Null usage stats give false.
	 */
	private boolean checkVersionChanged(Context ctx){
		RunStats runStats = UsageStatsReader.readUsage(ctx, null);
		if(runStats != null){
			int cur = runStats.versionCode;
			if(lastVersion == 0 || cur > lastVersion){
				lastVersion = cur;
				return true;
			}
		}
		return false;
	}
	
	private String createSessionId(Context ctx){
		String sessionId = String.valueOf(System.currentTimeMillis());
		// Saved so that StatCollector can load this session's habit rows.
		getPreferences(ctx).edit().putString("session_id", sessionId).commit();
		//直接在这里发送硬件信息
		if(NetworkUtils.isConnected(context)){
			// Hardware info is requested through EoeService only while the network is connected.
			Intent i = new Intent(ctx, EoeService.class);
			i.putExtra("hardwareOrfile", "hardWare");
			ctx.startService(i);
		}
		return sessionId;
	}
	
	public static SharedPreferences getPreferences(Context ctx){
		return ctx.getSharedPreferences("sdk_shared", Context.MODE_PRIVATE);
	}

	/**
	 * 检查是否到达发送时间
	 * 
	 * @param ctx 上下文对象
	 * @param type 发送的内容类型 file/event
	 * @return 到达发送时间返回true，否则返回false
	 */
	public boolean isSendDue(Context ctx, String type) {
		
		// Before the first send (no stored time), the answer is whether the database holds rows of
		// that type. After that, sending is due once more than the cycle constant has passed: if
		// the last send was at T, it is due when now exceeds T plus the cycle. Unknown types give
		// false.
		SharedPreferences prefs = getPreferences(ctx);
		
		if ("file".equals(type)) {
			long sendTime = prefs.getLong("lastSendDate", -1);
			long currenTime = System.currentTimeMillis();
			if (sendTime == -1) {//第一次发送时 && 有记录
				dbHelper = new SdkDatabase(ctx);
				dbHelper.open();
				if(dbHelper.hasRecords("file")){
					dbHelper.close();
					return true;
				}
				dbHelper.close();
				return false;
			}
			//当前时间减去上次发送时间大于六小时,返回true
			if((currenTime - (sendTime + SEND_DATE_CYCLE)) > 0){
				return true;
			}
		} else if ("event".equals(type)) {
			long sendTime = prefs.getLong("lastSendEventData", -1);
			long currenTime = System.currentTimeMillis();
			if (sendTime == -1) {//第一次发送
				dbHelper = new SdkDatabase(ctx);
				dbHelper.open();
				if(dbHelper.hasRecords("event")){
					dbHelper.close();
					return true;
				}
				dbHelper.close();
				return false;
			}
			//当前时间减去上次发送时间大于三十分钟,返回true
			if((currenTime - (sendTime + SEND_EVENT_DATA_CYCLE)) > 0){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否需要使用un_ling
	 * 
	 * @param ctx 上下文
	 */
	public boolean isUnLingEnabled(Context ctx){
		// Returns false only when the stored date equals yesterday's date string; the default "-1"
		// never matches, so the result is true until a date is stored.
		String lastDateStr = getPreferences(ctx).getString("use_un_ling", "-1");
		String yesDate = ApiHelper.getYesterdayDate();
		if(yesDate.equals(lastDateStr)){
			return false;
		}
		return true;
	}
	
	/**
	 * 记录任务发送成功
	 * 
	 * @param ctx 上下文对象
	 * @param type 发送的内容类型 file/event
	 */
	public void markSent(Context ctx, String type) {
		// Unknown types store nothing; the stored times feed isSendDue.
		long time = System.currentTimeMillis();
		SharedPreferences prefs = getPreferences(ctx);
		
		if ("file".equals(type)) {
			prefs.edit().putLong("lastSendDate", time).commit();
		} else if ("event".equals(type)) {
			prefs.edit().putLong("lastSendEventData",time).commit();
		}
	}
	
	/**
	 * 保存upt信息
	 * 
	 */
	public void saveUpt(Context ctx, String uptStr) {
		getPreferences(ctx).edit().putString("upt", uptStr).commit();
	}
	
	/**
	 * 记录事件
	 * 
	 * 向DB中插入记录，插入到Ubanalysis
	 */
	public void recordEvent(Context ctx, String labelName, String eventName, String tag) {
		try{
			dbHelper = new SdkDatabase(ctx);
			dbHelper.open();
			// Dates are stored as yyyyMMdd, and start and end times stay null for plain events.
			String timeStr = ApiHelper.formatDate("yyyyMMdd");
			dbHelper.insertUbanalysis(labelName,tag,eventName,null,null,timeStr);
		}catch(SQLException e1){
			e1.printStackTrace();
		}finally{
			dbHelper.close();
		}
	}
	
	/**
	 * 记录计时事件
	 * 
	 * 在DB中插入记录，插入到Ubanalysis
	 */
	public void recordTimedEvent (Context ctx, String labelName, String eventName, String event, String tag){
		// "start" inserts a row with the start time and keeps its id; "end" writes the end time
		// into that row and resets the id to 0; any other value opens the database and writes
		// nothing.
		long startTime;
		try{
			dbHelper = new SdkDatabase(ctx);
			dbHelper.open();
			if("start".equals(event)){
				startTime = System.currentTimeMillis();
				String timeStr = ApiHelper.formatDate("yyyyMMdd");
				eventRowId = dbHelper.insertUbanalysis(labelName,tag,eventName,String.valueOf(startTime),null,timeStr);
			}else if("end".equals(event)){
				long endTime = System.currentTimeMillis();
				dbHelper.updateUbanalysisEndTime(eventRowId,String.valueOf(endTime));
				eventRowId = 0;
			}
		}catch(SQLException e1){
			e1.printStackTrace();
		}finally{
			dbHelper.close();
		}
	}
	
	/**
	 * 获取request_message_date
	 */
	public long getRequestMessageDate(Context context) {
		// Returns -1 when no date has been stored.
		long requestMessageDate = getPreferences(context).getLong("request_message_date", -1);
		return requestMessageDate;
	}
	
}
