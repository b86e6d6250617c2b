/* Stand-in for the Vungle Publisher 3.x SDK's AdConfig (com.vungle.publisher), written from this app's callers
   (VungleProvider): keeps the global play settings the app sets. */
package com.vungle.publisher;

public class AdConfig {

    private Orientation orientation = null;
    private boolean backButtonImmediatelyEnabled = false;
    private boolean incentivized = false;

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        this.backButtonImmediatelyEnabled = enabled;
    }

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }
}
