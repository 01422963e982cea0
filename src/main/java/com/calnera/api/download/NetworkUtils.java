/*
 * Reports whether any network known to ConnectivityManager is currently in the CONNECTED state.
 */
package com.calnera.api.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.calnera.api.Constants;

public class NetworkUtils implements Constants
{
  private NetworkUtils()
  {
  }

  /**
   * Returns false when there is no connectivity manager, which is logged, or no network list. The
   * loop doesn't stop at the first match, but once set, result stays true.
   */
  public static boolean isConnected(Context context)
  {
    boolean result;
    final ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    result = false;
    if (connManager == null) {
        Log.w("eoeSDK", "Couldn't get connectivity manager");
    } else {
         final NetworkInfo[] netInfos = connManager.getAllNetworkInfo();
         if (netInfos != null)
        {
          for (int i = 0; i < netInfos.length; i++) {
            if (netInfos[i].getState() == NetworkInfo.State.CONNECTED) {
              result = true;
            }
          }
        } else {
          result = false;
        }
    }
    return result;
  }
}
