/*
 * Writes a zip archive at the target path holding the source file, or the whole tree under a
 * source directory. zipFile opens the output stream, runs the recursive overload to add every
 * entry, and closes the stream in finally.
 */
package com.calnera.api.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	public static void zip(String target, String soruce) throws IOException {
		File sourceFile = new File(soruce);
		zipFile(target, sourceFile);
	}

	private static void zipFile(String target, File sourceFile)
			throws IOException {
		ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(
				target));
		try {
			zipFile(zipOut, sourceFile, "");
		} finally {
			zipOut.close();
		}
	}

	/**
	 * Entry names are paths relative to the source. A source directory containing sub/b.txt yields
	 * the entries "/", "sub/" and "sub/b.txt", while a single-file source is stored under its own
	 * name. File contents are copied in 1024-byte chunks.
	 */
	private static void zipFile(ZipOutputStream out, File f, String base)
			throws IOException {
		if (f.isDirectory()) {
			File[] fl = f.listFiles();
			out.putNextEntry(new ZipEntry(base + "/"));
			base = base.length() == 0 ? "" : base + "/";
			for (int i = 0; i < fl.length; i++) {
				zipFile(out, fl[i], base + fl[i].getName());
			}
		} else {
			base = base.length() == 0 ? f.getName() : base;
			out.putNextEntry(new ZipEntry(base));
			FileInputStream in = new FileInputStream(f);
			try {
				int b;
				byte[] buffer = new byte[1024];
				while ((b = in.read(buffer)) != -1) {
					out.write(buffer, 0, b);
				}
			} finally {
				in.close();
			}
		}
	}


}
