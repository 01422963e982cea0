/*
 * Holds a run count, a total run time and a time string; the constructor leaves versionCode at 0,
 * and callers may set it afterwards.
 */
package com.calnera.api.util;

/**
 * One package's figures from a day of the usage report.
 */
public class RunStats {
	public int runCount;
	public long totalRunTime;
	public String currentTime;
	public int versionCode;

	public RunStats(int runCount, long totalRunTime, String currentTime) {
		this.runCount = runCount;
		this.totalRunTime = totalRunTime;
		this.currentTime = currentTime;
	}
}
