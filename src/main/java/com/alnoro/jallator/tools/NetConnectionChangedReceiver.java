/*
 * Turns each connectivity broadcast into an Observable notification that carries the Intent.
 * Observers must be added to the observable of the receiver instance that is actually registered,
 * since each instance has its own.
 */
package com.alnoro.jallator.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Observable;

/** Hears connectivity changes and tells the observers of its observable each time. */
public class NetConnectionChangedReceiver extends BroadcastReceiver {

    private static final class ChangeObservable extends Observable {
        void changed(Object data) {
            // notifyObservers does nothing unless the changed flag is set, and setChanged is
            // protected, hence this subclass.
            setChanged();
            notifyObservers(data);
        }
    }

    private final ChangeObservable observable = new ChangeObservable();

    public Observable getObservable() {
        return observable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        observable.changed(intent);
    }
}
