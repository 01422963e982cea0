/*
 * A plain data holder with public fields and no behaviour; callers fill and read the fields
 * directly.
 */
package com.calnera.api.update;

/**
 * The details of an available update, as the check_version answer gives them.
 */
public class FeedbackCallback {
	public int versionCode;
	public String versionName;
	public String downloadUrl;
	public String packageName;
	public boolean force;
	public String title;
	public String updateMessage;
	public int size;
	public String sizeString;
	public String md5;
	public long timestamp;
}
