package ixty.auth;

import ixty.util.IxtyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedOutput;

/**
 * Retrofit client that signs each request to the Ixty api before sending it.
 * <p/>
 * The signature is the hex HMAC-SHA256, keyed with the api secret, of
 * <pre>
 * METHOD "\n" path?query "\n" timestamp "\n" body
 * </pre>
 * (timestamp in seconds since the epoch, UTC; body empty when the request has none). It is sent with the app id,
 * the api key and the timestamp in the headers below; the secret itself is never sent.
 */
public class SigningClient implements Client {

    private static final String HEADER_APP_ID = "X-Ixty-App-Id";
    private static final String HEADER_KEY = "X-Ixty-Key";
    private static final String HEADER_TIMESTAMP = "X-Ixty-Timestamp";
    private static final String HEADER_SIGNATURE = "X-Ixty-Signature";

    private static final String ALGORITHM = "HmacSHA256";
    private static final String CHARSET = "UTF-8";

    private final CredentialsProvider credentials;
    private final Client client;

    public SigningClient(CredentialsProvider credentials) {
        this.credentials = credentials;
        this.client = new UrlConnectionClient();
    }

    @Override
    public Response execute(Request request) throws IOException {
        return client.execute(sign(request, System.currentTimeMillis()));
    }

    private Request sign(Request request, long timeMillis) throws IOException {
        byte[] body = new byte[0];
        TypedOutput typedBody = request.getBody();
        if (typedBody != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            typedBody.writeTo(out);
            body = out.toByteArray();
            // the body was read once already: hand the client a copy it can read again
            typedBody = new TypedByteArray(typedBody.mimeType(), body);
        }

        String timestamp = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(timeMillis));
        String signature = signature(request.getMethod(), request.getUrl(), timestamp, body);

        List<Header> headers = new ArrayList<Header>(request.getHeaders());
        headers.add(new Header(HEADER_APP_ID, credentials.getAppId()));
        headers.add(new Header(HEADER_KEY, credentials.getKey()));
        headers.add(new Header(HEADER_TIMESTAMP, timestamp));
        headers.add(new Header(HEADER_SIGNATURE, signature));

        IxtyLog.d("SigningClient[sign] %s %s", request.getMethod(), request.getUrl());
        return new Request(request.getMethod(), request.getUrl(), headers, typedBody);
    }

    private String signature(String method, String url, String timestamp, byte[] body) throws IOException {
        URL u = new URL(url);
        String pathAndQuery = u.getFile().length() > 0 ? u.getFile() : "/";

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write((method.toUpperCase(Locale.US) + "\n" + pathAndQuery + "\n" + timestamp + "\n").getBytes(CHARSET));
        data.write(body);

        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(credentials.getSecret().getBytes(CHARSET), ALGORITHM));
            return toHex(mac.doFinal(data.toByteArray()));
        } catch (GeneralSecurityException e) {
            throw new IOException("Unable to sign the request.", e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
