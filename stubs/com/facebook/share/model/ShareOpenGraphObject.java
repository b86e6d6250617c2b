/* Stand-in for the Facebook SDK's ShareOpenGraphObject (com.facebook.share.model), written from this app's callers:
   an Open Graph object's string properties, set through its Builder. */
package com.facebook.share.model;

import android.os.Bundle;

import java.util.Set;

public final class ShareOpenGraphObject {

    private final Bundle properties;

    private ShareOpenGraphObject(Builder builder) {
        this.properties = new Bundle(builder.properties);
    }

    @Override
    public String toString() {
        return "{ShareOpenGraphObject " + properties + "}";
    }

    public static final class Builder {
        private final Bundle properties = new Bundle();

        public Builder putString(String key, String value) {
            properties.putString(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(this);
        }
    }
}
