/*
 * Process-wide Observable singleton; publish marks it changed and hands the given object to every
 * registered observer.
 */
package com.ixsavo.shoppinglist.gcm;

import java.util.Observable;

public class ChangeNotifier extends Observable {
    private ChangeNotifier() {
    }
    private static ChangeNotifier instance = new ChangeNotifier();
    public static ChangeNotifier getInstance() {
        return instance;
    }


        public void publish(Object data) {
            // Notify all observers, regardless of whether data has changed.
            synchronized(this) {
                // Without it, notifyObservers would skip the observers.
                setChanged();
                notifyObservers(data);
        }
    }
}
