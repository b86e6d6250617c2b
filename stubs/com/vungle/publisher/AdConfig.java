/* Stand-in for the Vungle Publisher 3.x SDK's AdConfig (com.vungle.publisher), written from this app's callers
   (VungleProvider): takes the global play settings the app sets; the stand-in's ads play the same whatever they are. */
package com.vungle.publisher;

public class AdConfig {

    public void setOrientation(Orientation orientation) {
    }

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
    }

    public void setIncentivized(boolean incentivized) {
    }
}
