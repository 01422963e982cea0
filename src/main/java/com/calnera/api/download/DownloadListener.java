/*
 * Callbacks for a request: onComplete receives the result, onError receives an ErrorResult, and
 * both get back the int type given to download.
 */
package com.calnera.api.download;

import com.calnera.api.response.ErrorResult;

public interface DownloadListener
{
  void onComplete(int type, DownloadRequest request, Object ret);

  void onError(int type, DownloadRequest request, ErrorResult result);
}
