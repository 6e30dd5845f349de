/*
 * Holds one lazily created, process-wide Observable and broadcasts int event codes to its
 * observers. send must call setChanged first, because Observable skips notifyObservers unless the
 * changed flag is set; the int is boxed into the Integer that observers receive.
 */
package com.ixdarel.supercallrecorder;

import java.util.Observable;

/**
 * The one Observable of the app. Its event data is an Integer code: 2 refreshes the pager, 3 the
 * locale, 4 the adapters and 5 the contact lists.
 */
public class EventTracker extends Observable {

    private static EventTracker instance;

    /**
     * synchronized so two threads calling first at once cannot each create an instance and leave
     * observers split between them.
     */
    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void send(int event) {
        setChanged();
        notifyObservers(event);
    }
}
