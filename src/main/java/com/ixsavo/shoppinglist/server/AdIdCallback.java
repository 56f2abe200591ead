/*
 * Callback told whether the advertising-id lookup succeeded; AdvertisingIdTask calls it from
 * onPostExecute.
 */
package com.ixsavo.shoppinglist.server;

public interface AdIdCallback {
  void onResult(Boolean success);
}
