/*
 * Pairs a status string with a list of friend names. The list starts empty rather than null, and
 * getFriends returns that same list, not a copy.
 */
package com.ixsavo.shoppinglist.messages;

import java.util.ArrayList;

public class ParticipantsNamesMessage {

    private String status;
    private ArrayList<String> friends = new ArrayList<>();

    public ParticipantsNamesMessage(){}

    public ArrayList<String> getFriends() {
        return friends;
    }

    public String getStatus() {
        return status;
    }

    public void setFriends(ArrayList<String> friends) {
        this.friends = friends;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
