/*
 * Creates uniquely named files in the app's cache directory for downloaded content, and deletes
 * files or whole directory trees. createCacheFile builds a name from the data format, the current
 * time in milliseconds and the URL's last path segment. It then calls prepareFile, which removes
 * anything already at that path, creates missing parent directories and creates the empty file.
 */
package com.calnera.api.download;

import android.content.Context;
import android.net.Uri;

import com.calnera.api.Constants;

import java.io.File;
import java.io.IOException;

class CacheFileHelper implements Constants
{
  static File createCacheFile(Context context, DataFormat type, String uri) throws IOException
  {
    File cacheDir = context.getCacheDir();
    String tail = "";
    try {
      tail = Uri.parse(uri).getLastPathSegment();
    } catch (Exception e) {
      tail = "";
    }
    // Example: format xml, time T and tail "b.xml" give "xml-T-b.xml". A second call in the same
    // millisecond with the same format and tail gets the same name, and prepareFile replaces the
    // first file.
    File file = new File(cacheDir, 
      type.name() + "-" + 
      System.currentTimeMillis() + 
      "-" + 
      tail);
    prepareFile(file);

    return file;
  }
  static boolean prepareFile(File f) throws IOException {
    if (f.exists()) {
      deleteRecursively(f);
    }
    File dir = f.getParentFile();
    if ((dir != null) && (!dir.exists())) {
      dir.mkdirs();
    }

    return f.createNewFile();
  }

  /**
   * Deletes children before their directory, because a non-empty directory can't be deleted. The
   * result is true only if every delete succeeded. The non-short-circuit & makes file.delete() run
   * even after a child failed.
   */
  static final boolean deleteRecursively(File file)
  {
    boolean result = true;
    if (file.isDirectory()) {
      File[] fileList = file.listFiles();
      if (fileList != null)
        for (int i = 0; i < fileList.length; i++)
          result &= deleteRecursively(fileList[i]);
    }
    return result & file.delete();
  }
}
