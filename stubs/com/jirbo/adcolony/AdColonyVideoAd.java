/* Stand-in for the AdColony 2.x SDK's AdColonyVideoAd (com.jirbo.adcolony), written from this app's callers
   (VideoProviderAdColony): show() plays a configured zone's ad through (started, then attempt finished as shown) on the
   main looper; a zone that was never configured finishes as no-fill. */
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class AdColonyVideoAd extends AdColonyAd {

    private final String zoneId;
    private AdColonyAdListener listener = null;

    public AdColonyVideoAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        Handler main = new Handler(Looper.getMainLooper());
        if (!AdColony.isZoneAvailable(zoneId)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    status = NO_FILL;
                    if (listener != null) {
                        listener.onAdColonyAdAttemptFinished(AdColonyVideoAd.this);
                    }
                }
            });
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdColonyAdStarted(AdColonyVideoAd.this);
                }
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                status = SHOWN;
                if (listener != null) {
                    listener.onAdColonyAdAttemptFinished(AdColonyVideoAd.this);
                }
            }
        });
    }
}
