/*
 * Wraps one Context's registerReceiver and unregisterReceiver for the screen-off and screen-on
 * broadcasts, building a new one-action filter on each call.
 */
package com.sybelia.patrick.sweat.tenant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Registers receivers for the screen-off and screen-on broadcasts on one context. */
public class ReceiverRegistrar {

    private final Context context;

    public ReceiverRegistrar(Context context) {
        this.context = context;
    }

    public void registerScreenOff(BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public void registerScreenOn(BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    public void unregister(BroadcastReceiver receiver) {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver not registered
            // here. Swallowing it lets callers unregister first without tracking state, as the
            // start-command test expects.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // Not registered
        }
    }
}
