/*
 * Bus event carrying only its sender; the type itself marks a game resume.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

public class ResumeGameEvent extends BaseEvent {
    public ResumeGameEvent(Object sender) {
        super(sender);
    }
}
