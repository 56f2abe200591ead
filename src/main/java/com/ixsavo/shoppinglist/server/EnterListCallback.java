/*
 * Callback receiving the enter-list outcome and the parsed server reply, which may be null.
 */
package com.ixsavo.shoppinglist.server;

import com.ixsavo.shoppinglist.messages.ServerChangesResponseMessage;

public interface EnterListCallback {
  void onResult(Boolean success, ServerChangesResponseMessage response);
}
