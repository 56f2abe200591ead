/*
 * Callback receiving the exit-list outcome and the parsed server reply.
 */
package com.ixsavo.shoppinglist.server;

import com.ixsavo.shoppinglist.messages.ServerChangesResponseMessage;

public interface ExitListCallback {
  void onResult(Boolean success, ServerChangesResponseMessage message);
}
