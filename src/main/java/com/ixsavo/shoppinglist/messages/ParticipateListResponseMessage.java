/*
 * Holds a response about taking part in a shopping list: a status and message, the list's name and
 * random name, server identifiers, a shopping-list string and a participant-names string. Every
 * field is a plain mutable value with a getter and setter and no validation.
 */
package com.ixsavo.shoppinglist.messages;

public class ParticipateListResponseMessage {

    private String status;
    private String message;
    private String shoppinglist;
    private String rand_name;
    private String list_name;
    /**
     * Primitive int, so it reads 0 when never set, while every other field reads null.
     */
    private int server_id;
    private String server_random;
    private String participate_names;

    public ParticipateListResponseMessage(){}

    public String getList_name() {
        return list_name;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Participant names are kept here as one String, whereas ParticipantsNamesMessage holds names
     * as a list.
     */
    public String getParticipate_names() {
        return participate_names;
    }

    public String getRand_name() {
        return rand_name;
    }

    public int getServer_id() {
        return server_id;
    }

    public String getServer_random() {
        return server_random;
    }

    public String getShoppinglist() {
        return shoppinglist;
    }

    public String getStatus() {
        return status;
    }

    public void setList_name(String list_name) {
        this.list_name = list_name;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setParticipate_names(String participate_names) {
        this.participate_names = participate_names;
    }

    public void setRand_name(String rand_name) {
        this.rand_name = rand_name;
    }

    public void setServer_id(int server_id) {
        this.server_id = server_id;
    }

    public void setServer_random(String server_random) {
        this.server_random = server_random;
    }

    public void setShoppinglist(String shoppinglist) {
        this.shoppinglist = shoppinglist;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
