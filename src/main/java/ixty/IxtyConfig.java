/*
 * Holds the settings and credentials a service needs: context, endpoint, app id, key, secret and a
 * debug flag, all fixed at construction. As a CredentialsProvider it hands out the app id, key and
 * secret directly. Instances come only from the nested Builder, whose build fills in any endpoint
 * or app id left unset.
 */
package ixty;

import android.content.Context;

import ixty.auth.CredentialsProvider;

public class IxtyConfig implements CredentialsProvider {
    private final String endpoint;
    private final String appId;
    private final String key;
    private final String secret;
    private final Context context;
    private final boolean debug;

    private IxtyConfig(Context context, String endpoint, String appId, String key, String secret, boolean debug) {
        this.context = context;
        this.endpoint = endpoint;
        this.appId = appId;
        this.key = key;
        this.secret = secret;
        this.debug = debug;
    }

    public boolean debugEnabled() {
        return debug;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getSecret() {
        return secret;
    }

    public static class Builder {
        private static final String DEV_ENDPOINT = "http://10.0.2.2:4927";
        private static final String LIVE_ENDPOINT = "https://api.ixty.io";

        private final Context context;
        private String endpoint, appId, key, secret;
        private boolean debugEnabled, devMode;

        /**
         * Fails fast with a NullPointerException for a missing context, key or secret; endpoint
         * and app id may stay unset until build.
         */
        public Builder(Context context, String key, String secret) {
            if (context == null) { throw new NullPointerException("context must not be null"); }
            if (key == null) { throw new NullPointerException("apiKey must not be null"); }
            if (secret == null) { throw new NullPointerException("apiSecret must not be null"); }

            this.context = context;
            this.key = key;
            this.secret = secret;
        }

        public IxtyConfig build() {
            // An explicit endpoint wins over devMode; otherwise devMode picks the development
            // constant and the default is the live one. The default is stored in the builder, so a
            // later build on the same builder keeps it even if devMode changes.
            if (endpoint == null) {
                endpoint = this.devMode ? DEV_ENDPOINT : LIVE_ENDPOINT;
            }

            if (appId == null) {
                // The default app id is the application's package name.
                appId = this.context.getPackageName();
            }

            return new IxtyConfig(this.context, this.endpoint, this.appId, this.key, this.secret, this.debugEnabled);
        }

        public Builder endpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder debugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        public Builder devMode(boolean devMode) {
            this.devMode = devMode;
            return this;
        }
    }
}
