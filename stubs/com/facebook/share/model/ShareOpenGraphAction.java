/* Stand-in for the Facebook SDK's ShareOpenGraphAction (com.facebook.share.model), written from this app's callers:
   an Open Graph action (its type and string properties), set through its Builder. */
package com.facebook.share.model;

import android.os.Bundle;

import java.util.Set;

public final class ShareOpenGraphAction {

    private final String actionType;
    private final Bundle properties;

    private ShareOpenGraphAction(Builder builder) {
        this.actionType = builder.actionType;
        this.properties = new Bundle(builder.properties);
    }

    public String getActionType() {
        return actionType;
    }

    @Override
    public String toString() {
        return "{ShareOpenGraphAction type:" + actionType + " " + properties + "}";
    }

    public static final class Builder {
        private String actionType;
        private final Bundle properties = new Bundle();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putString(String key, String value) {
            properties.putString(key, value);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}
