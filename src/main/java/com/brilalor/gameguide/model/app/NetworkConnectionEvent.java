/*
 * Immutable connection state that NetworkConnectionReceiver posts as a sticky event.
 */
package com.brilalor.gameguide.model.app;

public class NetworkConnectionEvent {
    public final boolean isOnline;

    public NetworkConnectionEvent(boolean isOnline) {
        this.isOnline = isOnline;
    }
}
