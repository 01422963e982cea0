/*
 * A pluggable hook that DownloadManager.setUrlResolver installs, as the tests do with their
 * server's resolver.
 */
package com.calnera.api.download;

import android.content.Context;

import java.util.Locale;

/**
 * Turns a request's url into the one that is fetched.
 */
public interface UrlResolver {
	String resolveUrl(Context context, String url, int priority, Locale locale);
}
