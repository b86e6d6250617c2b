/*
 * Signals that an app update is available; it carries only the sender.
 */
package com.solvavex.solitaire.events;

public class UpdateAvailableEvent extends BaseEvent {
    public UpdateAvailableEvent(Object sender) {
        super(sender);
    }
}
