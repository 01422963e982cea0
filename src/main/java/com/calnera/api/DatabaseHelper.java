/*
 * Creates and versions the SQLite file sdk.db for SdkDatabase. onCreate builds the four tables
 * msgs, intents, stat_infos and ubanalysis, and onUpgrade drops all four and rebuilds them empty.
 */
package com.calnera.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {
	final SdkDatabase owner;
	public DatabaseHelper(final SdkDatabase owner, Context context) {
		// The framework compares SdkDatabase.VERSION with the version stored in sdk.db the first
		// time a handle is requested, so raising it from 1 to 2 runs onUpgrade once on existing
		// installs.
		super(context, "sdk.db", null, SdkDatabase.VERSION);
        this.owner = owner;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table msgs(_id INTEGER PRIMARY KEY AUTOINCREMENT,msgid TEXT,start_time TEXT,over_time TEXT,forceover TEXT,title TEXT,content TEXT,is_action TEXT);");
		db.execSQL("create table intents(_id INTEGER PRIMARY KEY AUTOINCREMENT,msgid TEXT,category TEXT,mine_type TEXT,action TEXT,uri TEXT,propname TEXT,propvalues TEXT);");
		db.execSQL("create table stat_infos(_id integer primary key autoincrement,session_id varchar(50),type varchar(20),tag integer,time varchar(20),stack text,cause text,board varchar(20),version_sdk varchar(10),version_release varchar(20),app_version_code varchar(10),locale varchar(20),uniquely_code varchar(50),packagename varchar(50),activityname varchar(50),date varchar(50));");
		db.execSQL("create table ubanalysis(_id INTEGER PRIMARY KEY AUTOINCREMENT,labelname varchar(100),tag varchar(10),objectname text,counts integer,starttime varchar(20),endtime varchar(20),currenttime varchar(20))");
	}
	@Override
	public void onUpgrade(SQLiteDatabase mDatabase, int mOldVersion, int mNewVersion) {
		// An upgrade keeps no rows, whatever the old and new versions are, because every table is
		// dropped before onCreate recreates it. IF EXISTS lets this run even when a table is
		// absent.
		mDatabase.execSQL("DROP TABLE IF EXISTS " + "msgs");
		mDatabase.execSQL("DROP TABLE IF EXISTS " + "intents");
		mDatabase.execSQL("DROP TABLE IF EXISTS " + "stat_infos");
		mDatabase.execSQL("DROP TABLE IF EXISTS " + "ubanalysis");
		onCreate(mDatabase);
	}
}
