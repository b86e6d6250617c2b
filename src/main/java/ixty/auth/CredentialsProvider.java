package ixty.auth;

/**
 * The credentials the requests to the Ixty api are signed with (see {@link SigningClient}).
 */
public interface CredentialsProvider {

    /**
     * @return id of the app on Ixty (the package name unless set otherwise)
     */
    String getAppId();

    /**
     * @return public api key, sent with each request
     */
    String getKey();

    /**
     * @return api secret, only used to sign the requests and never sent
     */
    String getSecret();
}
