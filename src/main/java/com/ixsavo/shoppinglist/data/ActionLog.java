/*
 * Carries one logged action as four strings (a random name, a user name, the action and its
 * date-time), all set by the constructor and replaceable through setters without any checks.
 */
package com.ixsavo.shoppinglist.data;

public class ActionLog {
    private String rand_name;
    private String username;
    private String action;
    /**
     * Kept as text; nothing here parses or validates it, so getDatetime returns whatever format
     * the caller supplied, unchanged.
     */
    private String datetime;

    ///////////////////////////
    //  CONSTRUCTOR          //
    ///////////////////////////

    public ActionLog(String rand_name, String username, String action, String datetime) {
        this.rand_name = rand_name;
        this.username = username;
        this.action = action;
        this.datetime = datetime;
    }

    ///////////////////////////
    //  GETTERS & SETTERS    //
    ///////////////////////////

    public String getAction() {
        return action;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getRand_name() {
        return rand_name;
    }

    public String getUsername() {
        return username;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setRand_name(String rand_name) {
        this.rand_name = rand_name;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
