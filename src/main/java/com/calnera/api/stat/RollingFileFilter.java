/*
 * Accepts directory entries named as the writer's file name plus a dot and digits, such as
 * "exceptioninfo.txt.3", which are its rolled files.
 */
package com.calnera.api.stat;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 匹配已轮滚的文件名（原文件名.序号）
 *
 */
class RollingFileFilter implements FilenameFilter {
	final RollingFileWriter writer;

	RollingFileFilter(RollingFileWriter writer) {
	  super();
	  this.writer = writer;
	}
	
	@Override
	public boolean accept(File dir, String filename) {
	  if (filename.matches(this.writer.file.getName() + "\\.\\d+")) {
	      return true;
	  }
	  return false;
	}
}
