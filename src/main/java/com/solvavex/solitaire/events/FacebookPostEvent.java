/*
 * Announces a Facebook post. It carries a gesture string that listeners read through getGesture
 * and that setGesture can replace after construction.
 */
package com.solvavex.solitaire.events;

public class FacebookPostEvent extends BaseEvent {

    String mGesture;

    public FacebookPostEvent(Object sender, String gesture) {
        super(sender);
        mGesture = gesture;
    }

    public String getGesture() {
        return mGesture;
    }

    public void setGesture(String mGesture) {
        this.mGesture = mGesture;
    }

}
