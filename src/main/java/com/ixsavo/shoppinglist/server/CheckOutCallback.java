/*
 * Callback told whether checking out of a participated list succeeded.
 */
package com.ixsavo.shoppinglist.server;

public interface CheckOutCallback {
  void onResult(Boolean success);
}
