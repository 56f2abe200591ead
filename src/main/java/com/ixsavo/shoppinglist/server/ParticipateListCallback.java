/*
 * Callback receiving the join outcome and the parsed list reply.
 */
package com.ixsavo.shoppinglist.server;

import com.ixsavo.shoppinglist.messages.ParticipateListResponseMessage;

public interface ParticipateListCallback {
  void onResult(Boolean succes, ParticipateListResponseMessage message);
}
