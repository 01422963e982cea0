/*
 * Sends one HTTP request and returns the response body as a stream, or null. Parameters named
 * "file" switch to a multipart POST through HttpURLConnection that uploads the file at that path.
 * That response is copied to a cache file and reopened, so the connection can be closed before
 * returning. Without a file it uses HttpClient: a GET when no parameters remain, otherwise a
 * URL-encoded POST. The caller owns and must close the returned stream.
 */
package com.calnera.api.download;

import android.content.Context;
import android.util.Log;

import com.calnera.api.Constants;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

class HttpFetcher implements Constants {

	/**
	 * Separates the multipart parts; it must match the boundary declared in the Content-Type
	 * header.
	 */
	private static final String BOUNDARY = "---------7d4a6d158c9";
	private static final String FILE_FIELD = "file";
	private static final String CHARSET = "utf-8";
	/**
	 * 30,000 ms connection timeout, applied only on the HttpClient path.
	 */
	private static final int TIMEOUT_MS = 30 * 1000;
	private static final int HTTP_OK = HttpURLConnection.HTTP_OK;
	private static final String MULTIPART_TYPE = "multipart/form-data";
	private static final String ZIP_CONTENT_TYPE = "application/zip";

	static InputStream fetch(Context context, String url, DataFormat type,
			List postdata) {

		return openStream(context, url, type, postdata);
	}

	/**
	 * Every parameter must be a NameValuePair. Entries named "file" are removed, and if there are
	 * several the last value wins. Example: [(id, 7), (file, /path/a.zip)] uploads a.zip with one
	 * text field id=7.
	 */
	private static InputStream openStream(Context context, String url,
			DataFormat type, List params) {

		InputStream resultStream = null;
		List filteredParams = new ArrayList();
		String filePath = null;
		boolean containFile = false;
		if (params != null && params.size() > 0) {
			for (int i = 0; i < params.size(); i++) {
				if (((NameValuePair) params.get(i)).getName().equals(FILE_FIELD)) {
					containFile = true;
					filePath = ((NameValuePair) params.get(i)).getValue();
				} else {
					filteredParams.add(params.get(i));
				}
			}
		}
		if (containFile) {
			resultStream = uploadFile(context, url, type, filePath,
					filteredParams);

		} else {
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					TIMEOUT_MS);
			try {
				HttpUriRequest request = null;
				// filteredParams is never null here; an empty list means a GET.
				if (filteredParams == null || filteredParams.size() == 0) {
					request = new HttpGet(url);
				} else {
					request = new HttpPost(url);
					((HttpPost) request).setEntity(new UrlEncodedFormEntity(
							filteredParams, CHARSET));
				}
				// The entity stream is returned unread; it is not consumed or closed here.
				HttpResponse response = httpClient.execute(request);
				HttpEntity entity = null;
				if (response != null) {
					entity = response.getEntity();
				}
				if (entity != null) {
					resultStream = entity.getContent();
				}
			} catch (IOException e) {
				// An IOException is only logged, and null is returned.
				Log.e("eoeSDK", "Failed download file from URL=" + url, e);
			}
		}

		return resultStream;
	}

	/**
	 * Writes one part per text field, then the file part labelled application/zip, then the
	 * closing boundary. The whole file is read into one byte array through a read-only memory map.
	 * A status other than 200 throws, and every exception is rethrown wrapped in a
	 * RuntimeException.
	 */
	private static InputStream uploadFile(Context context, String url,
			DataFormat type, String filePath, List params) {

		InputStream resultStream = null;
		HttpURLConnection conn = null;
		FileInputStream fis = null;
		DataOutputStream ds = null;
		InputStream is = null;
		FileOutputStream os = null;
		StringBuffer sb = null;
		try {
			URL uri = new URL(url);

			conn = (HttpURLConnection) uri.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_TYPE
					+ "; boundary=" + BOUNDARY);

			ds = new DataOutputStream(conn.getOutputStream());

			sb = new StringBuffer();
			// Example part for (id, 7): "--" + boundary, CRLF, then Content-Disposition with
			// name="id", a blank line, "7" and CRLF.
			for (int i = 0; i < params.size(); i++) {
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data; name=\""
						+ ((NameValuePair) params.get(i)).getName() + "\""
						+ "\r\n\r\n");
				sb.append(((NameValuePair) params.get(i)).getValue());
				sb.append("\r\n");
			}
			ds.write(sb.toString().getBytes(CHARSET));

			File file = new File(filePath);
			fis = new FileInputStream(file);
			FileChannel fci = fis.getChannel();
			MappedByteBuffer map = fci.map(FileChannel.MapMode.READ_ONLY, 0,
					file.length());
			byte[] b = new byte[(int) file.length()];
			map.get(b);
			sb = new StringBuffer();
			sb.append("--");
			sb.append(BOUNDARY);
			sb.append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"" + FILE_FIELD
					+ "\"" + "; filename=\"" + file.getName() + "\"" + "\r\n");
			sb.append("Content-Type: " + ZIP_CONTENT_TYPE + "\r\n\r\n");
			ds.write(sb.toString().getBytes(CHARSET));
			ds.write(b);
			ds.write("\r\n".getBytes(CHARSET));
			// The trailing "--" marks the last boundary of the body.
			ds.write(("--" + BOUNDARY + "--\r\n")
					.getBytes(CHARSET));
			ds.flush();

			int res = conn.getResponseCode();

			if (res != HTTP_OK) {
				throw new RuntimeException("request failed");
			}
			is = conn.getInputStream();
			// The response is saved to a cache file and returned as a fresh FileInputStream,
			// because the finally below closes the connection streams.
			File cacheFile = CacheFileHelper.createCacheFile(context, type, url);
			byte[] buffer = new byte[1024];

			int read = 0;
			os = new FileOutputStream(cacheFile);
			while ((read = is.read(buffer)) > 0) {
				os.write(buffer, 0, read);
			}
			resultStream = new FileInputStream(cacheFile);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (ds != null) {
					ds.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			conn.disconnect();
		}

		return resultStream;
	}
}
