/*
 * Turns stat and event rows from SdkDatabase into text files in private app directories and zips
 * each group for upload. buildStatZip loads habit rows for the stored session id plus exception
 * rows, writes habitinfo.txt and exceptioninfo.txt, and zips the stat text directory;
 * buildEventZip does the same for tags A, O and L. The loaded lists stay in fields so that
 * saveLastRecordId and deleteRecordsUpTo can later delete the rows up to the highest loaded id.
 * Each build call must therefore come before the matching delete call on the same instance.
 */
package com.calnera.api.stat;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.calnera.api.Constants;
import com.calnera.api.SdkDatabase;
import com.calnera.api.util.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 从数据库中读取记录，写入特定格式的文件并打包为zip
 */
public class StatCollector implements Constants{
	
	private Context context;
	/**
	 * Reassigned by every method that touches the database; each of them opens and closes its own
	 * instance.
	 */
	private SdkDatabase dbHelper = null;
	
	/*
	 * 从数据库读出的记录
	 */
	ArrayList sessionRecords = new ArrayList();
	/**
	 * The build methods replace these lists with the ones SdkDatabase returns, and the delete
	 * methods read them later.
	 */
	ArrayList exceptionRecords = new ArrayList();
	ArrayList eventARecords = new ArrayList();
	ArrayList eventORecords = new ArrayList();
	ArrayList eventLRecords = new ArrayList();

	public StatCollector(Context context){
		this.context = context;
	}
	
	/**
	 * @return zip文件路径，无stat记录时返回null
	 */
	public String buildStatZip(){
		loadSessionRecords();
		return zipStatRecords();
	}
	
	/**
	 * Returns the zip path, or "" when there are no event rows or zipping fails; it never returns
	 * null.
	 */
	public String buildEventZip(){
		String eventZipFName = "";
		
		// Clearing drops rows from an earlier call even if the load below fails.
		if(!eventARecords.isEmpty()){
			eventARecords.clear();
		}
		if(!eventORecords.isEmpty()){
			eventORecords.clear();
		}
		if(!eventLRecords.isEmpty()){
			eventLRecords.clear();
		}
		
		//打开数据库
		try{
			dbHelper = new SdkDatabase(context);
			dbHelper.open();
			eventARecords = dbHelper.loadUbanalysisByTag("A");
			eventORecords = dbHelper.loadUbanalysisByTag("O");
			eventLRecords = dbHelper.loadUbanalysisByTag("L");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbHelper.close();
		}
		
		// Each non-empty tag gets its own file, A.txt, O.txt or L.txt, in the event text
		// directory.
		if(eventARecords.size() > 0){
			writeEventFile(eventARecords,"A");
		}
		
		if(eventORecords.size() > 0){
			writeEventFile(eventORecords,"O");
		}

		if(eventLRecords.size() > 0){
			writeEventFile(eventLRecords,"L");
		}

		try{
			if(eventARecords.size() > 0 || eventORecords.size() > 0 || eventLRecords.size() > 0){
				// The whole event text directory is zipped, so rolled files such as A.txt.1 go
				// into the same fixed-name events.zip.
				String dirPath = getDirPath("eventPath");
				String directory = getDirPath("eventZipPath");
				File f = new File(directory);
				if (!f.exists()) {
					f.mkdirs();
				}
				eventZipFName = directory + SEPARATOR + "events.zip";
				ZipUtil.zip(eventZipFName,dirPath);
			}
		}catch (Exception e) {
			Log.e("eoeSDK",e.getMessage());
			// no zip to upload, so the events are kept
			eventZipFName = "";
		}
		
		return eventZipFName;
		
	}
	
	private void loadSessionRecords(){
		//类变量，先清空
		if(!sessionRecords.isEmpty()){
			sessionRecords.clear();
		}
		if(!exceptionRecords.isEmpty()){
			exceptionRecords.clear();
		}
		
		// Uses the session id that StatReporter saves under "session_id"; "-1" is used when none
		// is stored.
		String sessionId = StatReporter.getPreferences(context).getString("session_id", "-1");
		try{
			dbHelper = new SdkDatabase(context);
			dbHelper.open();
			sessionRecords = dbHelper.loadHabitStats(sessionId);
			exceptionRecords = dbHelper.loadExceptionStats();
		} catch(SQLException e){
			Log.e("eoeSDK",e.getMessage());
		} finally{
			if(dbHelper != null){
				dbHelper.close();
			}
		}
	}
	
	private String zipStatRecords(){
		String statZipFName = null;
		StringBuffer habitInfoStr = new StringBuffer();
		// Each record becomes four lines (session id, class name, state, timestamp), followed by a
		// blank line.
		if(sessionRecords.size() > 0){
			for(int i=0;i<sessionRecords.size();i++){
				StatRecord record = (StatRecord)sessionRecords.get(i);
				String recordStr = record.getSessionId()+"\n"+record.getClassName()+"\n"
									+record.getState()+"\n"+record.getTimestamp()+"\n\n";
				habitInfoStr.append(recordStr);
			}
			if (!writeHabitFile(habitInfoStr.toString())) {
				// no habit file, so nothing is zipped and the records are kept
				return null;
			}
		}
		
		if(exceptionRecords.size() > 0){
			// Its result is not checked; exception text goes into rolling files beside
			// habitinfo.txt.
			writeExceptionInfo();
		}
		
		try{
			if(sessionRecords.size() > 0 || exceptionRecords.size() > 0){
				// Both files share the stat text directory, and all of it, rolled exception files
				// included, is zipped into the fixed name statInfo.zip.
				String dirPath = getDirPath("filePath");
				String directory = getDirPath("zipPath");
				File f = new File(directory);
				if (!f.exists()) {
					f.mkdirs();
				}
				statZipFName = directory + SEPARATOR + "statInfo.zip";
				ZipUtil.zip(statZipFName,dirPath);
			}
		}catch (Exception e) {
			Log.e("eoeSDK", e.getMessage());
			// no zip to upload, so the records are kept
			statZipFName = null;
		}
		
		return statZipFName;
	}
	
	/**
	 * 写异常日志文件
	 */
	private boolean writeExceptionInfo(){

		// Each exception record is written with one writeLine call, so the limit of 10 counts
		// records, not text lines. "###" follows every record except each tenth and the last,
		// which matches the ten-record rollover: with 12 records, records 1 to 9 and 11 get it,
		// and 10 and 12 do not. Returns true when at least one record was written.
		StringBuffer sb = new StringBuffer();
		String dirPath = getDirPath("filePath");
		String filePath = dirPath + SEPARATOR + "exceptioninfo.txt";
		RollingFileWriter writer = new RollingFileWriter(filePath,"",RollingFileWriter.MODE_TWO);
		writer.setMaxLines(10);
		boolean hasRecords = false;
		for(int i=0;i<exceptionRecords.size();i++){
			StatRecord record = (StatRecord)exceptionRecords.get(i);
			this.appendExceptionDetails(record,sb);
			if(((i+1)%10) !=0 && i != exceptionRecords.size()-1){//最后一条记录不加###
				sb.append("###\n");
			}
			writer.writeLine(sb.toString());
			sb.delete(0, sb.length());
			hasRecords = true;
		}
		writer.close();
		return hasRecords;
	}
	
	/**
	 * 写事件日志文件
	 * 
	 * @param eventRecords 事件记录
	 * @param eventType 事件类型 A/O/L
	 */
	private void writeEventFile(ArrayList eventRecords,String eventType){
		// The file is chosen by the tag passed in, while the line format follows each record's own
		// event type; 80 records fit before a rollover.
		String dirPath = "";
		String filePath = "";
		
		if("A".equals(eventType)){
			dirPath = getDirPath("eventPath");
			filePath = dirPath + SEPARATOR + "A.txt";
		}else if("O".equals(eventType)){
			dirPath = getDirPath("eventPath");
			filePath = dirPath + SEPARATOR + "O.txt";
		}else if("L".equals(eventType)){
			dirPath = getDirPath("eventPath");
			filePath = dirPath + SEPARATOR + "L.txt";
		}
		
		StringBuffer sb = new StringBuffer();
		RollingFileWriter writer = new RollingFileWriter(filePath,"",RollingFileWriter.MODE_TWO);
		writer.setMaxLines(80);
		for(int i=0;i<eventRecords.size();i++){
			StatRecord record = (StatRecord)eventRecords.get(i);
			appendRecordPrefix(record,sb);
			// A lines read recordTime,detail,name,label,value,count; O lines read
			// recordTime,detail,name,count; L lines read recordTime,detail,count.
			if("A".equals(record.getEventType())){
				sb.append(","+record.getEventName()+","+record.getEventLabel()+","+record.getEventValue()+","+record.getCount()+"\n");
			}else if("O".equals(record.getEventType())){
				sb.append(","+record.getEventName()+","+record.getCount()+"\n");
			}else if("L".equals(record.getEventType())){
				sb.append(","+record.getCount()+"\n");
			}
			writer.writeLine(sb.toString());
			sb.delete(0, sb.length());
		}
		writer.close();
	}
	
	/*
	 * 减少重复代码
	 */
	private StringBuffer appendRecordPrefix(StatRecord record,StringBuffer sbb){
		sbb.append(record.getRecordTime()+","+record.getDetail());
		return sbb;
	}
	
	/*
	 * 减少重复代码
	 */
	private StringBuffer appendExceptionDetails(StatRecord record,StringBuffer sbb){
		// The stack trace and cause are appended without an added newline, so the next heading
		// follows whatever they end with.
		sbb.append("#Time#"+"\n");
		sbb.append(record.getTimestamp()+"\n");
		sbb.append("#Stack Trace#"+"\n");
		sbb.append(record.getStackTrace());
		sbb.append("#Cause By#"+"\n");
		sbb.append(record.getCauseBy());
		sbb.append("#android OS Information#"+"\n");
		sbb.append("board : "+record.getBoard()+"\n");
		sbb.append("version sdk : "+record.getSdkVersion()+"\n");
		sbb.append("version release : "+record.getReleaseVersion()+"\n");
		sbb.append("locale : "+record.getLocale()+"\n");
		sbb.append("app version_code : "+record.getVersionCode()+"\n");
		sbb.append("uniquely_code : "+record.getUniqueCode()+"\n");
		return sbb;
	}
	
	/*
	 * 抽取重复代码
	 */
	private String getDirPath(String type){
		// Maps a type key to a private directory, which Context.getDir creates when missing; any
		// other key, such as "filePath", maps to the stat text directory.
		String zipFolderPath;
		if("zipPath".equals(type)){
			zipFolderPath = context.getDir("sdk_stat_zipfiles", Context.MODE_PRIVATE).getPath();
		}else if("eventPath".equals(type)){
			zipFolderPath = context.getDir("sdk_event_txtfiles", Context.MODE_PRIVATE).getPath();
		}else if("eventZipPath".equals(type)){
			zipFolderPath = context.getDir("sdk_event_zipfiles", Context.MODE_PRIVATE).getPath();
		}else{
			zipFolderPath = context.getDir("sdk_stat_txtfiles", Context.MODE_PRIVATE).getPath();
		}
		return zipFolderPath;
	}
	
	/*
	 * 写habitInfo
	 */
	private boolean writeHabitFile(String content){
		// Overwrites habitinfo.txt instead of appending, and returns true only when the whole
		// content was written and flushed.
		String dirPath = getDirPath("filePath");
		String filePath = dirPath + SEPARATOR + "habitinfo.txt";
		File file = new File(filePath);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(content.getBytes("UTF-8"));
            fos.flush();
            return true;
		} catch (FileNotFoundException e) {
			Log.d("eoeSDK","not found file " + filePath);
		} catch (IOException e) {
			// a failed write returns false, so the records are kept
		} finally {
		    if (fos != null) {
		            try {
		                    fos.close();
		            } catch (IOException ee) {
		                Log.e("eoeSDK",ee.getMessage());
		            }
		    }
		}
		return false;
	}
	
	/*
	 * 删除已打包的stat记录（至最大的index为止）
	 */
	public void saveLastRecordId(){
		// Takes the last element of each list as its highest id, so it relies on the loaded lists
		// being in ascending id order. Example: a last session id of 42 and a last exception id of
		// 17 delete stats up to 42; with both lists empty, -1 is passed.
		long maxSessionId = -1;
		long maxExceptionId = -1;
		long maxIndex;
		if(sessionRecords.size() > 0){
			maxSessionId = ((StatRecord)sessionRecords.get(sessionRecords.size()-1)).getRecordId();
		}
		
		if(exceptionRecords.size() > 0){
			maxExceptionId = ((StatRecord)exceptionRecords.get(exceptionRecords.size()-1)).getRecordId();
		}
		
		maxIndex = maxSessionId>maxExceptionId?maxSessionId:maxExceptionId;
		
		try{
			dbHelper = new SdkDatabase(context);
			dbHelper.open();
			dbHelper.deleteStatsUpTo(maxIndex);
		} catch(SQLException e){
			Log.e("eoeSDK",e.getMessage());
		} finally{
			dbHelper.close();
		}
		
	}
	
	/*
	 * 删除已发记录
	 */
	public void deleteRecordsUpTo(){
		// Unlike saveLastRecordId, it scans every record for the highest id, so list order does
		// not matter; with no event rows, -1 is passed.
		long maxAIndex = -1;
		long maxOIndex = -1;
		long maxLIndex = -1;
		long maxIndex;
		
		for(int i=0;i<eventARecords.size();i++){
			if(((StatRecord)eventARecords.get(i)).getRecordId() > maxAIndex){
				maxAIndex = ((StatRecord)eventARecords.get(i)).getRecordId();
			}
		}

		for(int i=0;i<eventORecords.size();i++){
			if(((StatRecord)eventORecords.get(i)).getRecordId() > maxOIndex){
				maxOIndex = ((StatRecord)eventORecords.get(i)).getRecordId();
			}
		}

		for(int i=0;i<eventLRecords.size();i++){
			if(((StatRecord)eventLRecords.get(i)).getRecordId() > maxLIndex){
				maxLIndex = ((StatRecord)eventLRecords.get(i)).getRecordId();
			}
		}
		
		if(maxAIndex > maxOIndex){
			maxIndex = maxAIndex;
		}else{
			maxIndex = maxOIndex;
		}
		
		if(maxLIndex > maxIndex){
			maxIndex = maxLIndex;
		}
		
		try{
			dbHelper = new SdkDatabase(context);
			dbHelper.open();
			dbHelper.deleteUbanalysisUpTo(maxIndex);
		} catch(SQLException e){
			Log.e("eoeSDK",e.getMessage());
		} finally{
			dbHelper.close();
		}
		
	}
	
	//清空stat目录中的文件
	public void clearDirectories(String statFileType, String eventFileType){
		// Deletes only the entries directly inside each directory; the arguments are getDirPath
		// keys such as "filePath" and "eventPath".
		File file;
		
		file = new File(getDirPath(statFileType));
		if(file.isDirectory()){
			File[] tempList = file.listFiles();
			for (int i = 0; i < tempList.length; i++) {
				tempList[i].delete();
			}
		}else{
			file.delete();
		}
		
		file = new File(getDirPath(eventFileType));
		if(file.isDirectory()){
			File[] tempList = file.listFiles();
			for (int i = 0; i < tempList.length; i++) {
				tempList[i].delete();
			}
		}else{
			file.delete();
		}
		
	}
	
}
