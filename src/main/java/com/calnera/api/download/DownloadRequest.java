package com.calnera.api.download;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.util.LangUtils;

import com.calnera.api.response.ApiResult;

/**
 * Used as the key of DownloadManager's workers and pending maps. The constructor sorts params in
 * place with ParamComparator, so the caller's list is reordered. Requests with the same parameters
 * in a different order then hash alike and are equal.
 */
public final class DownloadRequest
{
  public final DataFormat type;
  public final String url;
  public final int priority;
  public final List params;
  public final ApiResult payload;
  public Object tag;
  private static final Comparator PARAM_ORDER = new ParamComparator(1);

  public DownloadRequest(DataFormat type, String url, int priority, List params, ApiResult payload)
  {
    this.type = type;
    this.url = url;
    this.priority = priority;
    this.params = params;
    this.payload = payload;
    if (params != null)
      Collections.sort(params, PARAM_ORDER);
  }

  public int hashCode()
  {
    int hash = LangUtils.hashCode(17, this.type);
    hash = LangUtils.hashCode(hash, this.url);
    hash = LangUtils.hashCode(hash, this.priority);
    hash = LangUtils.hashCode(hash, this.params);
    hash = LangUtils.hashCode(hash, this.payload);
    return hash;
  }

  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (!(obj instanceof DownloadRequest))
      return false;
    DownloadRequest other = (DownloadRequest)obj;
    return (this.type == other.type) && LangUtils.equals(this.url, other.url) && (this.priority == other.priority)
      && LangUtils.equals(this.params, other.params) && LangUtils.equals(this.payload, other.payload);
  }
}
