/*
 * Records one listener's interest in a DownloadRequest: the type it passed, the locale captured at
 * download time, and whether it came from a Looper thread. notifyListener fills result or error
 * just before dispatching, and dispatch reads them back.
 */
package com.calnera.api.download;

import java.util.Locale;

import org.apache.http.util.LangUtils;

import com.calnera.api.response.ErrorResult;

final class PendingRequest {
	final DownloadRequest request;
	final Locale locale;
	final int type;
	final DownloadListener listener;
	final boolean onMainThread;
	Object result;
	ErrorResult error;

	PendingRequest(DownloadRequest request, Locale locale, int type,
			DownloadListener listener, boolean isInMainThread) {
		this.request = request;
		this.locale = locale;
		this.type = type;
		this.listener = listener;
		this.onMainThread = isInMainThread;
	}

	/**
	 * Any non-PendingRequest yields false through the caught ClassCastException. result and error
	 * are left out.
	 */
	public boolean equals(Object obj) {
		boolean flag = false;
		try {
			PendingRequest pendingObj = (PendingRequest) obj;
			flag = LangUtils.equals(request, pendingObj.request)
					&& LangUtils.equals(locale, pendingObj.locale)
					&& (pendingObj.type == type)
					&& (pendingObj.onMainThread == onMainThread)
					&& LangUtils.equals(listener, pendingObj.listener);
		} catch (ClassCastException e) {
		}
		return flag;
	}

	/**
	 * Uses the same five fields as equals, so the HashSet in DownloadManager.pending treats
	 * identical registrations as one. result and error are excluded because they change after
	 * insertion.
	 */
	public int hashCode() {
		int i = LangUtils.hashCode(17, request);
		i = LangUtils.hashCode(i, locale);
		i = LangUtils.hashCode(i, type);
		i = LangUtils.hashCode(i, onMainThread);
		i = LangUtils.hashCode(i, listener);
		return i;
	}
}
