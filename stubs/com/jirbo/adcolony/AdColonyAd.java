/* Stand-in for the AdColony 2.x SDK's AdColonyAd (com.jirbo.adcolony), written from this app's callers
   (VideoProviderAdColony): the outcome of a show attempt as read in onAdColonyAdAttemptFinished. */
package com.jirbo.adcolony;

public class AdColonyAd {

    static final int NOT_SHOWN = 0;
    static final int SHOWN = 1;
    static final int NO_FILL = 2;

    int status = NOT_SHOWN;

    public boolean shown() {
        return status == SHOWN;
    }

    public boolean notShown() {
        return status != SHOWN;
    }

    public boolean skipped() {
        return false;
    }

    public boolean canceled() {
        return false;
    }

    public boolean noFill() {
        return status == NO_FILL;
    }
}
