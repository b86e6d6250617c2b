/* Stand-in for the Facebook SDK's ShareOpenGraphContent (com.facebook.share.model), written from this app's callers:
   an Open Graph story share made by its Builder; of what is set on it, the action is what is read back. */
package com.facebook.share.model;

public final class ShareOpenGraphContent extends ShareContent {

    private final ShareOpenGraphAction action;

    private ShareOpenGraphContent(Builder builder) {
        this.action = builder.action;
    }

    public ShareOpenGraphAction getAction() {
        return action;
    }

    public static final class Builder {
        private ShareOpenGraphAction action;

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        public Builder setPreviewPropertyName(String previewPropertyName) {
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(this);
        }
    }
}
