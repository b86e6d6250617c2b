/* Stand-in for the Facebook SDK's AppInviteContent (com.facebook.share.model), written from this app's callers:
   an app invite made by its Builder (the app link url it is given), shown by AppInviteDialog. */
package com.facebook.share.model;

public final class AppInviteContent {

    private AppInviteContent() {
    }

    public static final class Builder {

        public Builder setApplinkUrl(String applinkUrl) {
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent();
        }
    }
}
