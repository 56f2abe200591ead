/*
 * Callback receiving the friends list taken from the participants reply.
 */
package com.ixsavo.shoppinglist.server;

import java.util.ArrayList;

public interface ParticipantsCallback {
  void onResult(Boolean success, ArrayList<String> friends);
}
