/*
 * Signals that the app-invite flow has finished; it carries only the sender.
 */
package com.solvavex.solitaire.events;

public class AppInvitesFinishedEvent extends BaseEvent {
    public AppInvitesFinishedEvent(Object sender) {
        super(sender);
    }
}
