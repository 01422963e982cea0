/*
 * Finds this app's usage figures for one day by running dumpsys usagestats and scanning its
 * output. readUsage looks for the line "Date: " plus the day, which defaults to today as yyyyMMdd.
 * It then returns the first line from there on that contains the package name, parsed by
 * parseUsage into a RunStats with a count, a time value and the day. The day is kept in a static
 * field that parseUsage reads.
 */
package com.calnera.api.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class UsageStatsReader {


	private static  String date;

	public static RunStats readUsage(Context context,String dateStr) {
		Process process = null;
		try {
			String packageName = context.getPackageName();

			if (TextUtils.isEmpty(dateStr)) {
				date = ApiHelper.formatDate("yyyyMMdd");
			} else {
				date = dateStr;
			}
			
			ArrayList<String> commandLine = new ArrayList<String>();
			commandLine.add("dumpsys");
			commandLine.add("usagestats");
			process = Runtime.getRuntime().exec(
					commandLine.toArray(new String[commandLine
							.size()]));
			BufferedReader in = new BufferedReader(new InputStreamReader(
					process.getInputStream()), 1024);
			String line = in.readLine();
			while (line != null) {
				if (line.equals("Date: " + date)) {
					while (line != null) {
						// indexOf > 0 needs the package name after the first character, so a line
						// starting with it is not matched; the search starts on the date line
						// itself.
						if (line.indexOf(packageName) > 0) {
							return parseUsage(line);
						}
						line = in.readLine();
					}
				}
				line = in.readLine();
			}
			// Null when either the date line or the package line is absent, and also on any
			// exception.
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// also closes the process's streams
			if (process != null) {
				process.destroy();
			}
		}
	}

	/**
	 * Parse running time from String line
	 * 
	 * @param line
	 *            a usage line of the dumpsys output
	 * @return RunStats
	 */
	private static RunStats parseUsage(final String line) {
		// For a line such as "  pkg: 5 times, 1200 ms", splitting on ':' gives " 5 times, 1200 ms"
		// and splitting that on ',' gives " 5 times" and " 1200 ms". The second space-separated
		// token of each is then taken, giving 5 and 1200.
		String[] strs = line.split("[:]");
		strs = strs[1].split("[,]");
		String times = strs[0].split(" ")[1];
		String lastTime = strs[1].split(" ")[1];
		int tms = Integer.parseInt(times);
		long lastTimeLong = Long.parseLong(lastTime);
		return new RunStats(tms, lastTimeLong,date);
	}
}
