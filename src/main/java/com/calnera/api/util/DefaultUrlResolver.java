/*
 * The default UrlResolver: it ignores the locale and hands the context, url and priority straight
 * to ApiHelper.buildUrl.
 */
package com.calnera.api.util;

import android.content.Context;

import com.calnera.api.download.UrlResolver;

import java.util.Locale;

/**
 * Signs the url; the request priority is the signing mode (ApiHelper.MODE_*).
 */
public class DefaultUrlResolver implements UrlResolver {
	public String resolveUrl(Context context, String url, int priority, Locale locale) {
		return ApiHelper.buildUrl(context, url, priority);
	}
}
