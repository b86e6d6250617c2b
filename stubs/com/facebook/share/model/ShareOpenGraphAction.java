/* Stand-in for the Facebook SDK's ShareOpenGraphAction (com.facebook.share.model), written from this app's callers:
   an Open Graph action made by its Builder; of what is set on it, the type is what is read back. */
package com.facebook.share.model;

public final class ShareOpenGraphAction {

    private final String actionType;

    private ShareOpenGraphAction(Builder builder) {
        this.actionType = builder.actionType;
    }

    public String getActionType() {
        return actionType;
    }

    public static final class Builder {
        private String actionType;

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putString(String key, String value) {
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}
