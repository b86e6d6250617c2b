/* Stand-in for the Facebook SDK's ShareOpenGraphContent (com.facebook.share.model), written from this app's callers:
   an Open Graph story share (action and preview property name) made by its Builder. */
package com.facebook.share.model;

public final class ShareOpenGraphContent extends ShareContent {

    private final ShareOpenGraphAction action;
    private final String previewPropertyName;

    private ShareOpenGraphContent(Builder builder) {
        this.action = builder.action;
        this.previewPropertyName = builder.previewPropertyName;
    }

    public ShareOpenGraphAction getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "{ShareOpenGraphContent preview:" + previewPropertyName + " action:" + action + "}";
    }

    public static final class Builder {
        private ShareOpenGraphAction action;
        private String previewPropertyName;

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        public Builder setPreviewPropertyName(String previewPropertyName) {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(this);
        }
    }
}
