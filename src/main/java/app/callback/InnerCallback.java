/*
 * Listener whose handling only dereferences its Callbacks owner, ignoring the request and
 * response.
 */
package app.callback;

import messaging.Listeners;
import messaging.Request;
import messaging.Response;

public final class InnerCallback implements Listeners.Listener {
    public final Callbacks owner;

    public InnerCallback(Callbacks owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(Request request, Response response) {
        // Throws NullPointerException when owner is null; otherwise the call has no effect.
        owner.getClass();
    }
}
