package com.ixsavo.shoppinglist.messages;

/**
 * A server reply that carries only a status and, for some calls, one data string.
 */
public class SimpleResponseMessage {

    private String status;
    private String data;

    public String getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
