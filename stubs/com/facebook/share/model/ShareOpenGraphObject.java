/* Stand-in for the Facebook SDK's ShareOpenGraphObject (com.facebook.share.model), written from this app's callers:
   an Open Graph object made by its Builder (the string properties it is given). */
package com.facebook.share.model;

public final class ShareOpenGraphObject {

    private ShareOpenGraphObject() {
    }

    public static final class Builder {

        public Builder putString(String key, String value) {
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject();
        }
    }
}
