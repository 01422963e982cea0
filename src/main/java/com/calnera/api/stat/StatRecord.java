/*
 * A plain serializable holder that carries habit, exception and event rows alike; each kind fills
 * only its own fields and leaves the rest null or 0.
 */
package com.calnera.api.stat;

import java.io.Serializable;

/**
 * 存放通用的记录
 * 
 *
 */
public class StatRecord implements Serializable{
	
	/**
	 * Database row id; StatCollector's delete methods remove rows up to the highest id they
	 * loaded.
	 */
	private long recordId;
	/**
	 * StatReporter sets "habit" for launch and exit rows.
	 */
	private String type;
	/**
	 * Shared by a session's launch and exit rows; StatCollector loads habit rows by the id stored
	 * in preferences.
	 */
	private String sessionId;
	private String className;
	private String packageName;
	/**
	 * Milliseconds since the epoch, as a decimal string, when set by StatReporter.
	 */
	private String timestamp;
	/**
	 * StatReporter writes "0" for a launch and "1" for an exit.
	 */
	private String state;
	private String stackTrace;//崩溃堆栈
	private String locale;//locale
	/**
	 * Appended under the "#Cause By#" heading in exception text.
	 */
	private String causeBy;
	private String board;
	private String sdkVersion;//sdk版本
	private String releaseVersion;//release版本
	private String versionCode;//当前apk版本号
	private String uniqueCode;//唯一识别码
	/**
	 * StatReporter sets it in the form yyyy-MM-dd HH:mm:ss.
	 */
	private String dateTime;//产生记录时间的对应字符串
	/**
	 * Written after recordTime at the start of each event line.
	 */
	private String detail;

	//event-related members
	private String recordTime;//记录时间
	/**
	 * Chooses the line format in StatCollector.writeEventFile: "A", "O" or "L".
	 */
	private String eventType;
	private String eventName;//事件名称
	private String eventLabel;//事件标签
	private String eventValue;//事件数值
	private int count;//事件发生次数
	
	public long getRecordId() {
		return recordId;
	}
	/**
	 * The int overload widens to long; the long overload at the end stores the same field.
	 */
	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getStackTrace() {
		return stackTrace;
	}
	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}
	public String getLocale() {
		return locale;
	}
	public void setLocale(String locale) {
		this.locale = locale;
	}
	public String getCauseBy() {
		return causeBy;
	}
	public void setCauseBy(String causeBy) {
		this.causeBy = causeBy;
	}
	public String getBoard() {
		return board;
	}
	public void setBoard(String board) {
		this.board = board;
	}
	public String getSdkVersion() {
		return sdkVersion;
	}
	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}
	public String getReleaseVersion() {
		return releaseVersion;
	}
	public void setReleaseVersion(String releaseVersion) {
		this.releaseVersion = releaseVersion;
	}
	public String getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public String getUniqueCode() {
		return uniqueCode;
	}
	public void setUniqueCode(String uniqueCode) {
		this.uniqueCode = uniqueCode;
	}
	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getEventType() {
		return eventType;
	}
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	public String getEventName() {
		return eventName;
	}
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getEventLabel() {
		return eventLabel;
	}
	public void setEventLabel(String eventLabel) {
		this.eventLabel = eventLabel;
	}
	public String getEventValue() {
		return eventValue;
	}
	public void setEventValue(String eventValue) {
		this.eventValue = eventValue;
	}
	public String getRecordTime() {
		return recordTime;
	}
	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}
	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}
}
