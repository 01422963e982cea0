/*
 * Appends text lines to one file and rolls it over once a line limit is reached. On rollover the
 * current file is renamed to the next numbered name found through RollingFileFilter, and a fresh
 * file opens at the original path. The line count lives in the writer, so callers set the limit
 * with setMaxLines before writing and call close when done.
 */
package com.calnera.api.stat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * 轮滚文件文本写类
 *
 */
public class RollingFileWriter {
	  
	  public final static int MODE_ONE = 1;
	  
	  public final static int MODE_TWO = 2;
	  
	  public final static int MODE_THREE = 3;
	  
	  private String filePath;
	  private FileOutputStream outputStream;
	  /**
	   * Counts the lines written to the current file; each write compares it with maxLines before
	   * writing.
	   */
	  private int lineCount = 0;
	  /**
	   * Stays 0 unless setMaxLines is called, and with 0 every writeLine rolls the file first,
	   * leaving one line per rolled file.
	   */
	  private int maxLines;
	  File file;
	  public RollingFileWriter(String filePath, String encoding, int mode) {
	      this.filePath = filePath;
	      file = new File(filePath);
	      try {
			outputStream = new FileOutputStream(file,true);//以追加方式打开文件
		  } catch (FileNotFoundException e) {
			e.printStackTrace();
		  }
	      
	      // Only MODE_TWO counts the lines already in the appended file, so its limit covers old
	      // and new lines; the other modes start from 0.
	      switch(mode){
	      case RollingFileWriter.MODE_ONE:
	    	  break;
	      case RollingFileWriter.MODE_TWO:
	    	  lineCount = countLines(file);
	    	  break;
	      case RollingFileWriter.MODE_THREE:
	    	  break;
	      }
	  }
	  
	  /**
	   * 指定一个log文件所允许的最大行数，防止log文件超出系统限制的大小
	   */
	  public void setMaxLines(int maxLines){
	      this.maxLines = maxLines;
	  }
	  
	  /**
	   * 写入文本内容
	   */
	  public void writeLine(String content) {
	      try {
			// The stream is closed before the rename, and then the original path is reopened empty
			// for this line.
			if(lineCount>=maxLines){
			      outputStream.close();
			      File inbox = new File(filePath);
			      lineCount = 0;
			      inbox.renameTo(new File(this.nextRollFileName()));
			      try {
					inbox = new File(filePath);
					outputStream = new FileOutputStream(inbox,true);//以追加方式打开文件
			      } catch (FileNotFoundException e) {
					e.printStackTrace();
			      }
			}
			// Each call counts as one line even when content holds its own newlines; the bytes are
			// always UTF-8.
			content += "\n";
			outputStream.write(content.getBytes("utf-8"));
		    lineCount++;
	      } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
	      } catch (IOException e) {
			e.printStackTrace();
	      }
	      
	  }
	  
	  /**
	   * 关闭文件读写流
	   */
	  public void close(){
	      try {
			outputStream.close();
		  } catch (IOException e) {
			e.printStackTrace();
		  }
	  }
	  
	  /**
	   * Returns 0 when the file does not exist, because the open failure is caught.
	   */
	  private int countLines(File file){
		  InputStream is = null;
		  BufferedReader input = null;
		  int count = 0;
		  try{
		   is = new FileInputStream(file);
		   input = new BufferedReader(new InputStreamReader(is));
		   
		   while ((input.readLine()) != null){
			   count++;
		   }
		  }catch(FileNotFoundException e1) {
		   e1.printStackTrace();
		  }catch(IOException e){
		   e.printStackTrace();
		  }finally{
		   if(input != null){
		    try{
		     input.close();
		    }catch(IOException ee){
		    }
		   }
		   if(is != null){
		    try{
		     is.close();
		    }catch(IOException ee){
		    }
		   }
		  }
		  return count;
	  }

	  /**
	   * 根据已有轮滚文件的最大序号为下一个文件命名
	   */
	  private String nextRollFileName() {
		  
	      // Example: with a.txt.1 and a.txt.3 present, the highest suffix 3 gives a.txt.4; with
	      // none present, the result is a.txt.1.
	      String path = file.getParent();
	      File folder = new File(path);
	      File[] files = folder.listFiles(new RollingFileFilter(this));
	      if (files == null || files.length == 0) {
	          return file.getAbsolutePath() + '.' + 1;
	      }
	      int max = 0;
	      for (int i = 0; i < files.length; i++) {
	          String fName = files[i].getName();
	          String[] strs = fName.split("\\.");
	          String result = strs[strs.length - 1];
	          if(Integer.parseInt(result)>max){
	        	  max = Integer.parseInt(result);
	          }
	      }
	      return file.getAbsolutePath() + '.' + (max + 1);
	  }
	}
