/*
 * Holds a server response about list changes: a status, a message, a changed flag, a part count
 * and a list of Changes.ItemChanges entries. The list starts empty, and getChanges returns the
 * stored list itself, so edits to it change this object.
 */
package com.ixsavo.shoppinglist.messages;

import com.ixsavo.shoppinglist.utils.Changes;

import java.util.ArrayList;

public class ServerChangesResponseMessage {

    private String status;
    /**
     * Reads false until setIs_changed is called.
     */
    private boolean is_changed;
    private String message;
    /**
     * Reads 0 until setNum_of_part is called.
     */
    private int num_of_part;
    private ArrayList<Changes.ItemChanges> changes = new ArrayList<>();

    public ServerChangesResponseMessage(){}

    public ArrayList<Changes.ItemChanges> getChanges() {
        return changes;
    }

    public String getMessage() {
        return message;
    }

    public int getNum_of_part() {
        return num_of_part;
    }

    public String getStatus() {
        return status;
    }

    public boolean is_changed() {
        return is_changed;
    }

    public void setChanges(ArrayList<Changes.ItemChanges> changes) {
        this.changes = changes;
    }

    public void setIs_changed(boolean is_changed) {
        this.is_changed = is_changed;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNum_of_part(int num_of_part) {
        this.num_of_part = num_of_part;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
