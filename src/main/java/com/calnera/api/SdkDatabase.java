/*
 * Wraps one writable SQLite handle for the SDK and reads and writes four tables. stat_infos holds
 * habit and exception records, ubanalysis holds counted events, and msgs and intents hold stored
 * messages and the intent data linked to them by the same msgid. open() builds a DatabaseHelper
 * and keeps the handle in a field that the other methods use, so open() must run first and close()
 * last. The stat and ubanalysis methods check that the handle exists and is open, and they skip
 * their work or return -1, null or false when it does not; the msgs and intents methods use the
 * handle directly. Reads map cursor columns onto StatRecord, MsgRecord or MsgIntent objects.
 */
package com.calnera.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.calnera.api.msg.MsgIntent;
import com.calnera.api.msg.MsgRecord;
import com.calnera.api.stat.StatRecord;

import java.util.ArrayList;

public class SdkDatabase implements Constants {
	private DatabaseHelper dbHelper;
	/**
	 * Null until open() runs. The stat and ubanalysis methods test it and isOpen() before each
	 * use.
	 */
	private SQLiteDatabase database;
	/**
	 * Schema version passed to DatabaseHelper. Raising it makes the helper drop and recreate every
	 * table on the next open, so all stored rows are lost.
	 */
	static final int VERSION                  = 1;
	private       Context    context                  = null;
	private static final String CREATE_INTENTS= "create table intents(_id INTEGER PRIMARY KEY " + "AUTOINCREMENT,msgid TEXT," + "category TEXT," + "mine_type TEXT,"   +"action TEXT,"+"uri TEXT,"+"propname TEXT,"+"propvalues TEXT);";
	private static final String CREATE_MSGS   = "create table msgs(_id INTEGER PRIMARY KEY " + "AUTOINCREMENT,msgid TEXT," + "start_time TEXT,"   + "over_time TEXT," + "forceover TEXT,"+"title TEXT," + "content TEXT,"+"is_action TEXT);";
	private static final String CREATE_UBANALYSIS  = "create table ubanalysis("
		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "labelname varchar(100)," + "tag varchar(10)," + "objectname text," + "counts integer," + "starttime varchar(20)," + "endtime varchar(20)," + "currenttime varchar(20))";
	   private static final String CREATE_STAT_INFOS = "create table stat_infos(" +
	            "_id integer primary key autoincrement," +
	            "session_id varchar(50)," +
	            "type varchar(20)," +
	            "tag integer," +
	            "time varchar(20)," +
	            "stack text," +
	            "cause text," +
	            "board varchar(20)," +
	            "version_sdk varchar(10)," +
	            "version_release varchar(20)," +
	            "app_version_code varchar(10)," +
	            "locale varchar(20)," +
	            "uniquely_code varchar(50)," +
	            "packagename varchar(50)," +
	            "activityname varchar(50)," +
	            "date varchar(50)" +
	            ");";
	public SdkDatabase(Context context) {
		this.context = context;
	}
	/**
	 * Each call creates a new helper and asks it for a writable handle, which creates sdk.db and
	 * its tables on first use or upgrades them when VERSION has changed. Returns this so a caller
	 * can chain open() onto the constructor.
	 */
	public SdkDatabase open() {
		dbHelper = new DatabaseHelper(this, context);
		database = dbHelper.getWritableDatabase();
		return this;
	}
	/**
	 * Closes the helper and then the handle it gave out. open() must have run first, because
	 * dbHelper is dereferenced without a check.
	 */
	public void close() {
		dbHelper.close();
		if (database != null) {
			database.close();
		}
	}
	/**
	 * Builds the columns for an exception-style row. session_id, tag and activityname are not put,
	 * so insertStat leaves them NULL.
	 */
	private ContentValues toStatValues(StatRecord record) {
	    ContentValues values = new ContentValues();
	    values.put("type", record.getType());
	    values.put("time", record.getTimestamp());
	    values.put("stack", record.getStackTrace());
	    values.put("cause", record.getCauseBy());
	    values.put("board", record.getBoard());
	    values.put("version_sdk", record.getSdkVersion());
	    values.put("version_release", record.getReleaseVersion());
	    values.put("app_version_code", record.getVersionCode());
	    values.put("locale", record.getLocale());
	    values.put("uniquely_code", record.getUniqueCode());
	    values.put("packagename", record.getPackageName());
	    values.put("date", record.getDateTime());
	    return values;
	}
	/**
	 * Returns the new row's _id, or -1 when the handle is missing or closed. SQLiteDatabase.insert
	 * also returns -1 when the insert itself fails.
	 */
	public long insertStat(StatRecord record) {
	    ContentValues values = toStatValues(record);
	    return (database != null && database.isOpen())
	           ? database.insert("stat_infos", null, values)
	           : -1;
	}
	/**
	 * Writes only the habit-style columns: session, activity name, package, time and tag, with
	 * none of the device or stack columns that toStatValues fills. loadHabitStats later reads
	 * these rows back by type and session_id.
	 */
	public long insertHabitStat(StatRecord record) {
	    ContentValues values = new ContentValues();
	    values.put("type", record.getType());
	    values.put("activityname", record.getClassName());
	    values.put("packagename", record.getPackageName());
	    values.put("time", record.getTimestamp());
	    values.put("session_id", record.getSessionId());
	    values.put("tag", record.getState());
	    values.put("date", record.getDateTime());
	    return (database != null && database.isOpen())
	           ? database.insert("stat_infos", null, values)
	           : -1;
	}
	/**
	 * Returns null rather than an empty list when the handle is closed, when the query yields no
	 * cursor, or when SQLite throws. An empty list means no row matched.
	 */
	public ArrayList loadHabitStats(String sessionId) {
	    ArrayList<StatRecord> records = new ArrayList<StatRecord>();
	    String[] columns = new String[] {
	                           "_id",
	                           "session_id",
	                           "tag",
	                           "time",
	                           "activityname",
	                       };
	    Cursor cursor = null;
	    if (database == null || !database.isOpen()) {
	        return null;
	    }
	    try {
	        // session_id is compared as text with the bound string, character by character. With
	        // the argument "5", a stored "10" matches because '1' sorts before '5', while "50"
	        // does not. The strict < leaves out rows that carry the given session id itself.
	        cursor = database.query("stat_infos",
	            columns,
	            "type" + "=? and " +
	            "session_id" + " <? ",
	            new String[] {"habit", sessionId },
	            null,
	            null,
	            null,
	            null);
	        if (cursor != null) {
	            while (cursor.moveToNext()) {
	                StatRecord record = new StatRecord();
	                // _id is fetched as text and parsed back into an int for the record.
	                record.setRecordId(Integer.parseInt(cursor.getString(0)));
	                record.setSessionId(cursor.getString(1));
	                // The integer tag column is read as a string and stored as the record's state.
	                record.setState(cursor.getString(2));
	                record.setTimestamp(cursor.getString(3));
	                record.setClassName(cursor.getString(4));
	                records.add(record);
	            }
	            cursor.close();
	            cursor = null;
	        } else {
	            return null;
	        }
	    } catch (SQLiteException e) {
	        e.printStackTrace();
	        return null;
	    }
	    return records;
	}
	/**
	 * Uses the same mapping pattern as loadHabitStats, but for rows of type exception and without
	 * catching SQLiteException, so a failing query reaches the caller. The type is set from the
	 * constant because the where clause already fixes it.
	 */
	public ArrayList loadExceptionStats() {
	    ArrayList<StatRecord> records = new ArrayList<StatRecord>();
	    String[] columns = new String[] {
	                           "_id",
	                           "time",
	                           "stack",
	                           "cause",
	                           "board",
	                           "version_sdk",
	                           "version_release",
	                           "app_version_code",
	                           "locale",
	                           "uniquely_code",
	                       };
	    Cursor cursor = null;
	    if (database == null || !database.isOpen()) {
	        return null;
	    }
	    cursor = database.query("stat_infos",
	        columns,
	        "type" + "=?",
	        new String[] { "exception" },
	        null,
	        null,
	        null,
	        null);
	    if (cursor != null) {
	        while (cursor.moveToNext()) {
	            StatRecord record = new StatRecord();
	            record.setRecordId(Integer.parseInt(cursor.getString(0)));
	            record.setType("exception");
	            record.setTimestamp(cursor.getString(1));
	            record.setStackTrace(cursor.getString(2));
	            record.setCauseBy(cursor.getString(3));
	            record.setBoard(cursor.getString(4));
	            record.setSdkVersion(cursor.getString(5));
	            record.setReleaseVersion(cursor.getString(6));
	            record.setVersionCode(cursor.getString(7));
	            record.setLocale(cursor.getString(8));
	            record.setUniqueCode(cursor.getString(9));
	            records.add(record);
	        }
	        cursor.close();
	        cursor = null;
	    } else {
	        return null;
	    }
	    return records;
	}
	/**
	 * Removes every stat_infos row whose _id is at most statId, for habit and exception rows
	 * alike. For example, statId 7 deletes ids 1 to 7 and keeps 8. Returns the number of rows
	 * deleted, or -1 when the handle is unavailable.
	 */
	public long deleteStatsUpTo(long statId) {
	    return (database != null && database.isOpen()) ?
	           database.delete("stat_infos",
	               "_id" + "<=?",
	               new String[] { String.valueOf(statId) })
	           : -1;
	}
	/**
	 * Empty or null label, object, start, end and session-time values are left out, so those
	 * columns stay NULL. tag is always written and counts starts at 1. getUbanalysisCount and
	 * updateUbanalysisCount later find this row by labelname and objectname.
	 */
	public long insertUbanalysis(String labelName, String tag, String objectname,
		String startTime, String endTime, String sessionStartTime) {
		ContentValues values = new ContentValues();
		if (! TextUtils.isEmpty(labelName))
			values.put("labelname", labelName);
		if (! TextUtils.isEmpty(objectname))
			values.put("objectname", objectname);
		if (! TextUtils.isEmpty(startTime))
			values.put("starttime", startTime);
		if (! TextUtils.isEmpty(endTime))
			values.put("endtime", endTime);
		if (! TextUtils.isEmpty(sessionStartTime))
			values.put("currenttime", sessionStartTime);
		values.put("tag", tag);
		values.put("counts", 1);
		return (database != null && database.isOpen()) ? database.insert("ubanalysis", null,
			values) : -1;
	}
	
	/**
	 * With an empty objectname, the lookup matches by label alone, whatever objectname is stored.
	 * When several rows match, the first cursor row supplies the count. -1 means no match or no
	 * usable handle. String.valueOf turns a null labelName into the text "null".
	 */
	public int getUbanalysisCount(String labelName, String objectname) {
		
		Cursor cursor = null;
		
		if (database != null && database.isOpen()) {
			if (TextUtils.isEmpty(objectname))
				cursor = database.query("ubanalysis",
					new String[] { "counts" },
					"labelname" + "=?", new String[] { String.valueOf(labelName) }, null,
					null, null);
			else
				cursor = database.query("ubanalysis",
					new String[] { "counts" },
					"labelname" + "=? and "
						+ "objectname" + "= ?",
					new String[] { String.valueOf(labelName), objectname }, null, null, null);
		}
		// On a fresh cursor, moveToNext moves to the first row, so false here means no row
		// matched.
		if (cursor != null && cursor.moveToNext()) {
			int counts = cursor.getInt(0);
			cursor.close();
			return counts;
		} else {
			if (cursor != null)
				cursor.close();
			return -1;
		}
	}
	
	/**
	 * Stores counts plus one on every row that matches the label (and the object, when one is
	 * given). The caller therefore passes the value read by getUbanalysisCount: reading 3 writes
	 * 4. The read and the write are separate statements.
	 */
	public void updateUbanalysisCount(String labelName, String objectname, int counts) {
		ContentValues values = new ContentValues();
		values.put("counts", ++counts);
		if (database != null && database.isOpen()) {
			if (TextUtils.isEmpty(objectname))
				database.update("ubanalysis", values, "labelname"
					+ "=?", new String[] { String.valueOf(labelName) });
			else
				database.update("ubanalysis", values, "labelname"
					+ "= ? and "
					+ "objectname" + "= ?", new String[] { String.valueOf(labelName), objectname });
		}
	}
	
	/**
	 * rowId is concatenated into the where clause; because it is a long, it can only contribute
	 * digits and an optional minus sign.
	 */
	public void updateUbanalysisEndTime(long rowId, String updateEndTime) {
		ContentValues values = new ContentValues();
		values.put("endtime", updateEndTime);
		if (database != null && database.isOpen()) {
			database.update("ubanalysis", values, "_id" + "=" + rowId,
				null);
		}
	}
	
	/**
	 * Works in two passes. The first collects the distinct labelnames stored with the given tag;
	 * the second loads every ubanalysis row carrying each of those labels, whatever that row's own
	 * tag is. Only the tags "A", "O" and "L" produce records, so any other tag returns an empty
	 * list.
	 */
	public ArrayList loadUbanalysisByTag(String tag) {//查询数据库
		ArrayList<StatRecord> statRecordArrayList = new ArrayList<StatRecord>();
		Cursor cursor = null;
		ArrayList<String> labelNamesList = new ArrayList<String>();
		if (database != null && database.isOpen()) {
			cursor = database.query(true, "ubanalysis",
				new String[] { "labelname" },
				"tag" + " = ?", new String[] { String.valueOf(tag) }, null, null, null,
				null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					labelNamesList.add(cursor.getString(0));
				}
			}
			cursor.close();
		}
		String[] columns = new String[] {
			                   "_id",
			                   "labelname",
			                   "tag",
		                       "objectname",
			                   "counts",
			                   "starttime",
			                   "endtime",
			                   "currenttime", };
		if (database != null && database.isOpen()) {
			for (int i = 0; i < labelNamesList.size(); i++) {
				cursor = database.query("ubanalysis", columns,
					"labelname" + " = ?", new String[] { String.valueOf(labelNamesList.get(i)) },
					null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						StatRecord record = new StatRecord();
						// A keeps every column, mapping starttime and endtime onto eventLabel and
						// eventValue.
						if ("A".equals(tag)) {
							record.setRecordId(cursor.getInt(cursor
								.getColumnIndex("_id")));
							record.setDetail(cursor.getString(cursor
								.getColumnIndex("labelname")));
							record.setEventType(cursor.getString(cursor
								.getColumnIndex("tag")));
							record.setEventName(cursor.getString(cursor
								.getColumnIndex("objectname")));
							record.setCount(cursor.getInt(cursor
								.getColumnIndex("counts")));
							record.setEventLabel(cursor.getString(cursor
								.getColumnIndex("starttime")));
							record.setEventValue(cursor.getString(cursor
								.getColumnIndex("endtime")));
							record.setRecordTime((cursor.getString(cursor
								.getColumnIndex("currenttime"))));
							statRecordArrayList.add(record);
						} else if ("O".equals(tag)) {
							record.setRecordId(cursor.getInt(cursor
								.getColumnIndex("_id")));
							record.setDetail(cursor.getString(cursor
								.getColumnIndex("labelname")));
							record.setEventType(cursor.getString(cursor
								.getColumnIndex("tag")));
							record.setEventName(cursor.getString(cursor
								.getColumnIndex("objectname")));
							record.setCount(cursor.getInt(cursor
								.getColumnIndex("counts")));
							record.setRecordTime((cursor.getString(cursor
								.getColumnIndex("currenttime"))));
							statRecordArrayList.add(record);
						} else if ("L".equals(tag)) {
							record.setRecordId(cursor.getInt(cursor
								.getColumnIndex("_id")));
							record.setDetail(cursor.getString(cursor
								.getColumnIndex("labelname")));
							record.setEventType(cursor.getString(cursor
								.getColumnIndex("tag")));
							record.setCount(cursor.getInt(cursor
								.getColumnIndex("counts")));
							record.setRecordTime(cursor.getString(cursor
								.getColumnIndex("currenttime")));
							statRecordArrayList.add(record);
						}
					}
				}
				cursor.close();
			}
		}
		return statRecordArrayList;
	}
	
	/**
	 * Only "event", which reads ubanalysis, and "file", which reads stat_infos, select a table.
	 * The result is true when the first returned row has an _id above 0. AUTOINCREMENT ids start
	 * at 1, so this amounts to the table holding any row.
	 */
	public boolean hasRecords(String type) {
		if (database != null && database.isOpen()) {
			Cursor cursor = null;
			if ("event".equals(type)) {
				cursor = database.query("ubanalysis",
					new String[] { "_id" }, null, null, null, null,
					null);
			} else if ("file".equals(type)) {
				cursor = database.query("stat_infos", new String[] { "_id" },
					null, null, null, null, null);
			}
			if (cursor != null && cursor.moveToNext()) {
			    if (cursor.getInt(0) > 0) {
			        cursor.close();
			        return true;
			    } else {
			        cursor.close();
			        return false;
			    }
			} else {
			    cursor.close();
			    return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Deletes the ubanalysis rows with _id up to rowId and discards any exception, so a failure
	 * leaves the rows in place without telling the caller.
	 */
	public void deleteUbanalysisUpTo(long rowId) {
		try {
			if (database != null && database.isOpen())
				database.delete("ubanalysis", "_id" + "<=" + rowId,
					null);
		} catch (Exception e) {
			;
		}
	}
	/**
	 * No ordering is requested, so rows come back in whatever order SQLite returns them. Returns
	 * null only when the query gives no cursor.
	 */
	public ArrayList loadMsgs() {
		ArrayList<MsgRecord> msgs_list = new ArrayList<MsgRecord>();
		Cursor cursor = null;
		String[] columns = new String[] {
			                   "_id",
			                   "msgid",
			                   "start_time",
			                   "over_time",
			                   "forceover",
			                   "title",
			                   "content",
			                   "is_action" };
		cursor = database.query("msgs", columns, null, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MsgRecord record = new MsgRecord();
				// msgid, not the _id key, becomes the record id; it is the value that links a
				// message to its intents rows.
				record.id = (cursor.getString(cursor
					.getColumnIndex("msgid")));
				record.time = (cursor.getString(cursor
					.getColumnIndex("start_time")));
				record.end = (cursor.getString(cursor
					.getColumnIndex("over_time")));
				record.force = (cursor.getString(cursor
					.getColumnIndex("forceover")));
				record.title = (cursor.getString(cursor.getColumnIndex("title")));
				record.body = (cursor.getString(cursor
					.getColumnIndex("content")));
				String hasAction = cursor.getString(cursor
					.getColumnIndex("is_action"));
				// Only the exact text "true" sets hasIntent; "TRUE", "1" and other values read as
				// false.
				if (hasAction.equals("true")) {
					record.hasIntent = true;
				} else {
					record.hasIntent = false;
				}
				msgs_list.add(record);
			}
			cursor.close();
		} else {
			return null;
		}
		return msgs_list;
	}
	/**
	 * Reads every intents row. The mine_type column fills mimeType, and propname and propvalues
	 * are copied as stored strings into extraKeys and extraValues.
	 */
	public ArrayList loadIntents() {
		ArrayList<MsgIntent> msgs_list = new ArrayList<MsgIntent>();
		Cursor cursor = null;
		String[] columns = new String[] {
			                   "_id",
			                   "msgid",
			                   "category",
			                   "mine_type",
			                   "action",
			                   "uri",
			                   "propname",
			                   "propvalues",
			                  };
		cursor = database.query("intents", columns, null, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MsgIntent intent = new MsgIntent();
				intent.id = (cursor.getString(cursor
					.getColumnIndex("msgid")));
				intent.category = (cursor.getString(cursor
					.getColumnIndex("category")));
				intent.mimeType = (cursor.getString(cursor
					.getColumnIndex("mine_type")));
				intent.action = (cursor.getString(cursor
					.getColumnIndex("action")));
				intent.uri = (cursor.getString(cursor.getColumnIndex("uri")));
				intent.extraKeys = (cursor
					.getString(cursor.getColumnIndex("propname")));
				intent.extraValues = (cursor.getString(cursor
					.getColumnIndex("propvalues")));
				msgs_list.add(intent);
			}
			cursor.close();
		} else {
			return null;
		}
		return msgs_list;
	}
	/**
	 * Every argument is stored as text. This includes is_action, which loadMsgs compares with
	 * "true", and forceover, which loadMsgIdsOverBefore compares with "1". Returns the new _id, or
	 * -1 when SQLite reports a failure.
	 */
	public long insertMsg(String msgid, String start_time, String over_time, String force_over,
		String title, String content, String is_action) {
		ContentValues values = new ContentValues();
		values.put("msgid", msgid);
		values.put("start_time", start_time);
		values.put("over_time", over_time);
		values.put("forceover", force_over);
		values.put("title", title);
		values.put("content", content);
		values.put("is_action", is_action);
		return database.insert("msgs", null, values);
	}
	/**
	 * Saves one intents row tied to a message by msgid. insertMsg and this method are separate
	 * inserts with no shared transaction.
	 */
	public long insertIntent(String msgid,String category,String mine_type,String action, String uri,
		String propname, String propvalues) {
		ContentValues values = new ContentValues();
		values.put("msgid", msgid);
		values.put("category", category);
		values.put("mine_type", mine_type);
		values.put("action",   action);
		values.put("uri",       uri);
		values.put("propname", propname);
		values.put("propvalues", propvalues);
		return database.insert("intents", null, values);
	}
	/**
	 * row names the column and is pasted into the where clause, while value is bound. Returns true
	 * when at least one row was removed. deleteIntent follows the same rule for intents, so
	 * removing a message and its intents takes both calls.
	 */
	public boolean deleteMsg(String row, String value) {
		int result = database.delete("msgs", row + "=?", new String[] { value });
		if (result > 0) {
			return true;
		} else {
			return false;
		}
	}
	public boolean deleteIntent(String row, String value) {
		int result = database.delete("intents", row + "=?", new String[] { value });
		if (result > 0) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * A null where clause removes every row and returns the count, so false means the table was
	 * already empty.
	 */
	public boolean clearMsgs() {
		int result = database.delete("msgs", null, null);
		if (result > 0) {
			return true;
		} else {
			return false;
		}
	}
	public boolean clearIntents() {
		int result = database.delete("intents", null, null);
		if (result > 0) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Collects distinct (msgid, over_time, forceover) rows where forceover is the text "1" and
	 * over_time sorts before time as text. Because the distinct set spans all three columns, the
	 * same msgid can appear more than once when its rows carry different over_time values. The
	 * text comparison follows numeric order only when both sides share one fixed-width format,
	 * since "9" sorts after "10".
	 */
	public ArrayList loadMsgIdsOverBefore(String time) {
		ArrayList<String> msgids_list = new ArrayList<String>();
		Cursor cursor = null;
		String[] columns = new String[] {
			                   "msgid",
			                   "over_time",
			                   "forceover" };
		cursor = database.query(true, "msgs", columns, "over_time"
			+ "<?" + " and " + "forceover" + "=?", new String[] { time,
			"1" }, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				msgids_list.add(cursor.getString(cursor
					.getColumnIndex("msgid")));
			}
			cursor.close();
		} else {
			return null;
		}
		return msgids_list;
	}
}
