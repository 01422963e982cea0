/*
 * Performs one fetch for one DownloadRequest and reports every outcome back through
 * DownloadManager.deliverResult. start hands the wrapping WorkerTask to TaskExecutor, which calls
 * run. run resolves the real URL, opens the response with HttpFetcher, then either parses XML into
 * an ApiResult or copies the bytes to a cache file and delivers its Uri. cancel cancels the
 * WorkerTask.
 */
package com.calnera.api.download;

import android.content.Context;
import android.net.Uri;

import com.calnera.api.response.ApiResult;
import com.calnera.api.response.ErrorResult;
import com.calnera.api.response.list.ResultListHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

final class DownloadWorker implements Runnable
{
  final DownloadRequest request;
  private final Context context;
  private final DownloadManager manager;
  private final WorkerTask task;
  private final Locale locale;

  protected DownloadWorker(Context context, DownloadManager downloadManager, DownloadRequest request, Locale locale)
  {
    // All four are required; any null throws IllegalArgumentException.
    if ((context == null) || (downloadManager == null) || (request == null) || (locale == null)) {
      throw new IllegalArgumentException();
    }

    this.context = context;
    this.manager = downloadManager;
    this.request = request;
    this.locale = locale;

    this.task = new WorkerTask(this, 
      null);
  }

  protected DownloadRequest getRequest() {
    return this.request;
  }

  protected void start() {
    TaskExecutor.execute(this.task);
  }

  public void run()
  {
    UrlResolver urlResolver = this.manager.getUrlResolver();
    String realUrl = urlResolver.resolveUrl(this.context, this.request.url, this.request.priority, this.locale);
    // This check is outside the try below, so a null URL propagates as an exception instead of
    // becoming an ErrorResult.
    if (realUrl == null) {
      throw new NullPointerException();
    }

    InputStream inputStream = null;
    try {
      inputStream = HttpFetcher.fetch(this.context, realUrl, this.request.type, this.request.params);
      // HttpFetcher returns null after a logged IOException or when there is no response entity;
      // listeners then get onError with null.
      if (inputStream == null) {
        this.manager.deliverResult(this.request, null);
        return;
      }
      if (this.request.type == DataFormat.xml) {
        parseXml(inputStream);
      } else {
        saveToFile(inputStream);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      ErrorResult errRet = new ErrorResult(0L, false);
      errRet.setErrorMessage("request failed due to exception : " + e.getMessage());
      this.manager.deliverResult(this.request, errRet);
    } finally {
      // Both parseXml and saveToFile read the stream to its end before it is closed here.
      if (inputStream != null)
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
  }

  void cancel()
  {
    this.task.cancel(true);
  }

  /**
   * Parses with ResultListHandler and delivers the result list if present, otherwise the handler's
   * ErrorResult, otherwise null. The ErrorResult goes through the two-argument overload and a
   * success through the locale overload.
   */
  ApiResult parseXml(InputStream is) {
    ApiResult list = null;

    SAXParserFactory spf = SAXParserFactory.newInstance();
    // The handlers match elements and attributes by local name, which only a namespace-aware
    // parser reports.
    spf.setNamespaceAware(true);
    try
    {
      SAXParser sp = spf.newSAXParser();

      XMLReader xr = sp.getXMLReader();
      try {
        // Disables external entity resolution; a parser that rejects these features is used as it
        // is.
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXException e) {
        // the parser may not support these features
      }

      ResultListHandler responseHandler = new ResultListHandler();
      xr.setContentHandler(responseHandler);

      InputSource inputSource = new InputSource(is);
      xr.parse(inputSource);

      list = responseHandler.getResult();
      ErrorResult error = responseHandler.getErrorResult();
      if ((list == null) && (error == null)) {
        this.manager.deliverResult(this.request, list);

        return null;
      }if (list == null) {
        list = error;
      }
      if ((list instanceof ErrorResult)) {
        this.manager.deliverResult(this.request, list);
      }
      else
        this.manager.deliverResult(this.request, list, this.locale);
    } 
    catch (Exception e)
    {
      // A parse failure is delivered as an ErrorResult without a message.
      e.printStackTrace();
      ErrorResult errRet = new ErrorResult(0L, false);
      this.manager.deliverResult(this.request, errRet);
    }

    return list;
  }

  /**
   * Copies the stream into a new cache file in 1024-byte chunks, stopping when read returns -1.
   * The file's Uri is delivered, or null if the file could not be created.
   */
  File saveToFile(InputStream is)
  {
    byte[] buffer = null;
    File cacheFile = null;
    OutputStream fos = null;
    if (is != null) {
      try {
        cacheFile = CacheFileHelper.createCacheFile(this.context, this.request.type, this.request.url);
        fos = new FileOutputStream(cacheFile);

        buffer = new byte[1024];
        int read = 0;
        while ((read = is.read(buffer)) > 0) {
          fos.write(buffer, 0, read);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      finally
      {
        try
        {
          if (fos != null)
            fos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    if (cacheFile == null)
      this.manager.deliverResult(this.request, null);
    else
      this.manager.deliverResult(this.request, Uri.fromFile(cacheFile), this.locale);
    return cacheFile;
  }
}
