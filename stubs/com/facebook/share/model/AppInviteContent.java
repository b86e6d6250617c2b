/* Stand-in for the Facebook SDK's AppInviteContent (com.facebook.share.model), written from this app's callers:
   an app invite (its app link url) made by its Builder, shown by AppInviteDialog. */
package com.facebook.share.model;

public final class AppInviteContent {

    private final String applinkUrl;

    private AppInviteContent(Builder builder) {
        this.applinkUrl = builder.applinkUrl;
    }

    @Override
    public String toString() {
        return "{AppInviteContent applinkUrl:" + applinkUrl + "}";
    }

    public static final class Builder {
        private String applinkUrl;

        public Builder setApplinkUrl(String applinkUrl) {
            this.applinkUrl = applinkUrl;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
