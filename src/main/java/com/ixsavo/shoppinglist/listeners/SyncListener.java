package com.ixsavo.shoppinglist.listeners;

/**
 * Brackets a load so callers can show and hide progress.
 */
public interface SyncListener {
    void onLoadStarted();
    void onLoadFinished();
}
