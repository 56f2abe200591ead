/*
 * Holds the status and random identifier returned after sharing a list. Both are plain Strings
 * that stay null until their setters are called.
 */
package com.ixsavo.shoppinglist.messages;

public class ShareListResponseMessage {

    private String status;
    private String random_id;

    public ShareListResponseMessage(){}

    public String getRandom_id() {
        return random_id;
    }

    public String getStatus() {
        return status;
    }

    public void setRandom_id(String random_id) {
        this.random_id = random_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
