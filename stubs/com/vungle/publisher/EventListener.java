/* Stand-in for the Vungle Publisher 3.x SDK's EventListener (com.vungle.publisher), written from this app's callers
   (VideoProviderVungle's anonymous listener overrides these five methods). */
package com.vungle.publisher;

public interface EventListener {

    void onAdEnd(boolean wasSuccessfulView);

    void onAdStart();

    void onAdUnavailable(String reason);

    void onAdPlayableChanged(boolean isAdPlayable);

    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
