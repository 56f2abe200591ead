/*
 * Kinds of list events; the server tasks send a value's name as the gcm_action field.
 */
package com.ixsavo.shoppinglist.enums;

public enum Action {
    ADDED,
    REMOVED,
    MARKED,
    UNMARKED,
    BOUGHT,
    RETURNED,
    RENAMED,
    NEW_PARTICIPANT,
    UNDEFINED,
    PING,
    CATEGORY_CHANGED,
    LIST_CHANGED,
    ADDED_MULTIPLE
}
