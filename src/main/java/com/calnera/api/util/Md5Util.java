/*
 * Computes MD5 digests of files and strings as lowercase hex, sharing one MessageDigest that is
 * created when the class loads. If MD5 is unavailable, the static initializer logs and throws, so
 * the class fails to initialize. Files are hashed through a read-only memory mapping and encoded
 * by the local hex helpers. md5 hashes a string and encodes it with ApiHelper.toHex; both paths
 * give the same lowercase form.
 */
package com.calnera.api.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.impl.auth.UnsupportedDigestAlgorithmException;

public final class Md5Util {
	private static final String ALGORITHM = "MD5";
	private static final String LOG_TAG = "MD5";
	protected static char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	/**
	 * One digest serves every call; digest() resets it after each hash. It is not thread-safe, so
	 * the methods that use it are synchronized.
	 */
	private static MessageDigest digest;
	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.e(LOG_TAG, "Get MD5 Digest failed.");
			throw new UnsupportedDigestAlgorithmException("MD5", e);
		}
	}

	private Md5Util() {
	}

	public static String digestPath(String absPath) throws IOException {
		return digestFile(new File(absPath));
	}

	/**
	 * Maps the whole file read-only and feeds it to the digest in one update; digest() returns the
	 * hash and resets the shared digest for the next call. The stream is closed in finally, even
	 * when mapping fails.
	 */
	public static synchronized String digestFile(File f) throws IOException {
		FileInputStream in = new FileInputStream(f);
		try {
			MappedByteBuffer bb = in.getChannel().map(
					FileChannel.MapMode.READ_ONLY, 0, f.length());
			digest.update(bb);
			return bytesToHexString(digest.digest());
		} finally {
			in.close();
		}
	}

	private static String bytesToHexString(byte[] rawHexDigest) {
		return bytesToHex(rawHexDigest, 0, rawHexDigest.length);
	}

	private static String bytesToHex(byte[] buf, int offset, int length) {
		StringBuffer hexBuffer = new StringBuffer(2 * length);
		int nTo = offset + length;
		for (int i = offset; i < nTo; i++) {
			appendHexByte(buf[i], hexBuffer);
		}
		return hexBuffer.toString();
	}

	private static void appendHexByte(byte num, StringBuffer hexBuffer) {
		// The byte is widened to int, and each mask keeps a single nibble, so 0xAB gives index 10
		// and then 11, i.e. "ab".
		char firstChar = HEX_CHARS[((num & 0xF0) >> 4)];
		char secondChar = HEX_CHARS[(num & 0xF)];
		hexBuffer.append(firstChar);
		hexBuffer.append(secondChar);
	}

	public static final synchronized String md5(String value) {
		// getBytes uses the platform default charset, so the hash of non-ASCII text depends on it.
		byte[] datas = value.getBytes();
		return ApiHelper.toHex(digest.digest(datas));
	}
}
