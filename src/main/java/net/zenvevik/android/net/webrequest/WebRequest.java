/*
 * Builds and runs one HTTP request over HttpURLConnection, set up through chainable setters that
 * fill the URL, method, params, cookies, headers, body, timeouts and an optional SSL socket
 * factory. makeRequest does the work synchronously: it adds params to the URL for GET, sets
 * headers, writes a body for POST and PUT, then maps the outcome to a Response whose Status tells
 * success, bad URL, timeout, connection error or HTTP error. makeRequestAsync runs makeRequest on
 * a new thread, repeating it while the maxRetries field counts down, and hands the last Response
 * to the WebRequestListener through a Handler on the caller's Looper. The worker thread reads the
 * same fields the setters write and decrements maxRetries itself, so setup should be finished
 * before the async call.
 */
package net.zenvevik.android.net.webrequest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.crashlytics.android.Crashlytics;
import com.solvavex.solitaire.analytics.MHAnalyticsHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import net.zenvevik.android.net.webrequest.WebRequest.Response.Status;
import net.zenvevik.android.utils.DevelopmentUtils;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.ManifestUtils;

import org.json.JSONException;
import org.json.JSONTokener;

public class WebRequest {
    /**
     * Checked in the constructor; if either is missing, construction throws IllegalStateException.
     */
    private static final String[] requiredPermissions = new String[]{"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE"};

    /**
     * Durations in milliseconds, e.g. 24 * 60 * 60 * 1000 = 86,400,000 for one day.
     */
    public static final int CACHE_ONE_DAY = 24 * 60 * 60 * 1000;
    public static final int CACHE_ONE_HOUR = 60 * 60 * 1000;
    public static final int CACHE_ONE_MINUTE = 60 * 1000;
    public static final String UTF8 = "UTF-8";

    /**
     * Counts down once per attempt in makeRequestAsync; 0 and 1 both give a single attempt, and 3
     * gives up to three.
     */
    private int maxRetries = 0;
    private int artificialDelay = 0;
    /**
     * Both timeouts are in milliseconds and are applied to the connection before it connects.
     */
    private int connectionTimeout = 10000;
    private int readTimeout = 10000;

    private WebRequestListener webRequestListener;
    private String requestUrl;
    private Method method;
    private String userAgent;
    private HashMap<String, Object> params;
    private HashMap<String, Object> cookies;
    private HashMap<String, Object> headers;
    private String postData;
    private SSLSocketFactory sslSocketFactory;
    private Context context;

    public String getUrl() {
        return requestUrl;
    }

    public WebRequest(Context context, String url, HashMap<String, Object> params, Method method) {
        // A null context skips the permission check, so a request can be built without one.
        if (context != null && !ManifestUtils.hasPermissions(context, requiredPermissions)) {
            throw new IllegalStateException("Application must define INTERNET and ACCESS_NETWORK_STATE permissions");
        }
        this.context = context;
        requestUrl = url;
        this.params = params;
        this.method = method;
    }

    public WebRequest(Context context) {
        this(context, null, null, Method.GET);
    }

    public WebRequest(Context context, String url) {
        this(context, url, null, Method.GET);
    }

    public WebRequest(Context context, String url, Method method) {
        this(context, url, null, method);
    }

    public WebRequest setWebRequestListener(WebRequestListener webRequestListener) {
        this.webRequestListener = webRequestListener;
        return this;
    }

    /**
     * Outside debug mode the value is dropped and the delay stays 0; in debug, makeRequest sleeps
     * this many milliseconds after parsing the URL and before connecting.
     */
    public WebRequest setArtificialDelay(int artificialDelay) {
        if (DevelopmentUtils.isInDebugMode()) {
            this.artificialDelay = artificialDelay;
        }
        return this;
    }

    public WebRequest setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return this;
    }

    public WebRequest setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public WebRequest setMaxRetries(int max) {
        maxRetries = max;
        return this;
    }


    public WebRequest setRequestUrl(String url) {
        requestUrl = url;
        return this;
    }


    public WebRequest setMethod(Method method) {
        this.method = method;
        return this;
    }


    public WebRequest setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }


    public WebRequest setParams(HashMap<String, Object> params) {
        this.params = params;
        return this;
    }


    /**
     * Creates the map on first use, so adding works on a request built without params; a repeated
     * name replaces the earlier value, and after setParams this writes into the map passed there.
     */
    public WebRequest addParam(String name, Object param) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(name, param);
        return this;
    }


    public WebRequest setCookies(HashMap<String, Object> cookies) {
        this.cookies = cookies;
        return this;
    }


    /**
     * Same lazy creation and replace-on-duplicate behaviour as addParam.
     */
    public WebRequest addCookie(String name, Object cookie) {
        if (cookies == null) {
            cookies = new HashMap<>();
        }
        cookies.put(name, cookie);
        return this;
    }

    public WebRequest setHeaders(HashMap<String, Object> headers) {
        this.headers = headers;
        return this;
    }


    public WebRequest addHeader(String name, Object header) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(name, header);
        return this;
    }


    public WebRequest setPostData(String postData) {
        this.postData = postData;
        return this;
    }


    /**
     * Used only when the URL opens an HttpsURLConnection; plain http ignores it.
     */
    public WebRequest setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
        return this;
    }

    public void makeRequestAsync(WebRequestListener listener) {
        setWebRequestListener(listener);
        makeRequestAsync();
    }

    public void makeRequestAsync() {

        // new Handler(Callback) binds to the calling thread's Looper, so makeRequestAsync must be
        // called from a thread that has one, such as the main thread, and the listener then runs
        // on that thread.
        final Handler h = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                Response r = (Response) msg.obj;
                if (webRequestListener != null) {
                    // Only Status.OK reaches onRequestSuccessful; every other status goes to
                    // onError with the same Response.
                    if (r.status == Status.OK) {
                        webRequestListener.onRequestSuccessful(r);
                    } else {
                        if (maxRetries > 0) {
                            return false;
                        }
                        webRequestListener.onError(r.status, r);
                    }
                }
                return true;
            }
        });

        new Thread(new Runnable() {
            public void run() {
                boolean responseSuccessful = false;
                // Each pass decrements first, then tries once. With maxRetries 3: 2 and a failure,
                // 1 and a failure, 0 and the result is sent. An OK result sets the count to 0, so
                // the first success is sent at once. With the default 0 it becomes -1 after one
                // try and that result is sent.
                while (!responseSuccessful) {
                    maxRetries--;
                    Logger.d("WebRequest tries left:", maxRetries);
                    Message message = h.obtainMessage();
                    message.obj = makeRequest();
                    if (((Response) message.obj).status == Status.OK) {
                        maxRetries = 0;
                    }
                    if (maxRetries <= 0) {
                        h.sendMessage(message);
                        responseSuccessful = true;
                    }
                }
            }
        }).start();
    }

    /**
     * Blocks for the whole exchange, so on Android it must run off the main thread, as
     * makeRequestAsync does.
     */
    public Response makeRequest() {
        String requestUrl = getFinalRequestUrl();

        Logger.i(requestUrl);

        Response response = new Response();

        URL url;
        try {
            url = new URL(requestUrl);
        } catch (MalformedURLException e) {
            Logger.e(e);
            // Returns before any delay, analytics or connection; content holds the exception
            // message.
            response = response.setStatus(Status.INVALID_URL, e.getMessage());
            return response;
        }

        if (artificialDelay != 0) {
            try {
                Thread.sleep(artificialDelay);
            } catch (InterruptedException e) {
                // Ignore
            }
        }

        MHAnalyticsHelper.trackApiCall("sent", requestUrl);

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            if (connection instanceof HttpsURLConnection && sslSocketFactory != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            }

            // Headers, timeouts and method must be set before writePostData, because
            // getOutputStream connects and the request can no longer be changed after that.
            setRequestProperties(connection);
            connection.setReadTimeout(readTimeout);
            connection.setConnectTimeout(connectionTimeout);
            connection.setRequestMethod(method.toString());
            connection.setDoInput(true);
            if (method == Method.POST || method == Method.PUT) {
                writePostData(connection);
            }

            response.responseCode = connection.getResponseCode();
            // Codes 200 to 399 count as OK, so a 304 is read from the input stream; a 404 or 500
            // becomes HTTP_ERROR and its body comes from the error stream, which may be null,
            // leaving content null.
            if (response.isResponseCodeSuccessful()) {
                response.status = Status.OK;
                response.content = readStream(connection.getInputStream());
                MHAnalyticsHelper.trackApiCall("success", response.getResponseCode(), requestUrl);
            } else {
                response.status = Status.HTTP_ERROR;
                response.content = readStream(connection.getErrorStream());
                // HTTP errors are reported to Crashlytics as a RuntimeException naming the code
                // and URL; the timeout and IO branches below only log.
                Crashlytics.logException(new RuntimeException("responseCode " + response.responseCode + " for " + requestUrl));
                MHAnalyticsHelper.trackApiCall("error", response.getResponseCode(), requestUrl);
            }

        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so this catch must come first to keep
            // TIMEOUT apart from CONNECTION_ERROR.
            Logger.e(e);
            response = response.setStatus(Status.TIMEOUT, e.getMessage());

        } catch (IOException e) {
            Logger.e(e);
            response = response.setStatus(Status.CONNECTION_ERROR, e.getMessage());
        } finally {
            if (connection != null) {
                // Runs on every path once openConnection succeeded, including the error paths.
                connection.disconnect();
            }
        }

        return response;
    }

    private String getPostData() {
        // An explicit body wins over params; with neither, buildQuery gives an empty string.
        return (postData != null) ? postData : buildQuery(params);
    }

    // build url with params
    private String getFinalRequestUrl() {
        String finalUrl = requestUrl;
        // Only GET carries params in the URL; POST and PUT send them as the body through
        // getPostData.
        if (method == Method.GET && params != null && params.size() > 0) {
            finalUrl += "?" + buildQuery(params);
        }
        return finalUrl;
    }

    // set request headers from user agent string, cookies and custom headers
    private void setRequestProperties(URLConnection connection) {
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }

        if (cookies != null) {
            // A non-null but empty map still sends a Cookie header with empty text.
            connection.setRequestProperty("Cookie", buildCookieString(cookies));
        }

        if (headers != null) {
            for (String key : headers.keySet()) {
                // Values become text through String.valueOf, so a null value is sent as the text
                // null.
                connection.setRequestProperty(key, String.valueOf(headers.get(key)));
            }
        }
    }

    // set request body
    private void writePostData(URLConnection connection) throws IOException {
        // Must come before getOutputStream, which refuses to give a stream otherwise.
        connection.setDoOutput(true);
        OutputStream os = connection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, UTF8));
        writer.write(getPostData());
        // Closing the writer flushes the buffered body into the connection's output stream.
        writer.close();
    }

    private String buildQuery(HashMap<String, Object> params) {
        if (params == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        boolean first = true;

        // HashMap order is unspecified, so pairs may come in any order; keys and values are
        // form-encoded, e.g. {a: 1, b: "x&y"} gives a=1&b=x%26y.
        for (String key : params.keySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            try {
                result.append(URLEncoder.encode(key, UTF8));
                result.append("=");
                result.append(URLEncoder.encode(String.valueOf(params.get(key)), UTF8));
            } catch (UnsupportedEncodingException e) {
                Logger.e(e);
            }
        }

        return result.toString();
    }

    private String buildCookieString(HashMap<String, Object> cookies) {
        if (cookies == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();

        // Every pair ends with a semicolon and a space, the last one too, e.g. {id: 7} gives
        // "id=7; ".
        for (String key : cookies.keySet()) {
            try {
                result.append(URLEncoder.encode(key, UTF8));
                result.append("=");
                result.append(URLEncoder.encode(String.valueOf(cookies.get(key)), UTF8));
                result.append("; ");
            } catch (UnsupportedEncodingException e) {
                Logger.e(e);
            }
        }

        return result.toString();
    }

    private String readStream(InputStream is) throws IOException {
        String result = null;
        if (is != null) {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // readLine drops line breaks, so a multi-line body is joined into one line; the reader
            // decodes with the platform default charset.
            while ((line = rd.readLine()) != null) {
                stringBuilder.append(line);
            }
            rd.close();
            result = stringBuilder.toString();
        }
        return result;
    }

    /**
     * Holds one request's outcome; makeRequest fills the fields and callers read them through the
     * getters.
     */
    public static class Response {
        int responseCode = 0;
        Status status;
        String content;
        boolean fromCache;

        public enum Status {
            OK, INVALID_URL, CONNECTION_ERROR, TIMEOUT, HTTP_ERROR
        }

        /**
         * Used for failures without an HTTP reply, where content holds the exception message
         * instead of a body.
         */
        public Response setStatus(Status status, String content) {
            this.status = status;
            this.content = content;
            return this;
        }

        public boolean isFromCache() {
            return fromCache;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public Status getStatus() {
            return status;
        }

        public String getContent() {
            return content;
        }

        /**
         * Gives a JSONObject, JSONArray or simple value, depending on the first token, or null
         * when content is null or does not parse.
         */
        public Object getJSON() {
            Object json = null;
            if (content != null) {
                try {
                    json = new JSONTokener(content).nextValue();
                } catch (JSONException e) {
                    Logger.e(e);
                }
            }
            return json;
        }

        public boolean isResponseCodeSuccessful() {
            return (responseCode >= 200 && responseCode < 400);
        }
    }

    public static enum Method {
        GET("GET"), POST("POST"), PUT("PUT"), DELETE("DELETE");

        private String value;

        Method(String value) {
            this.value = value;
        }

        /**
         * This verb is what makeRequest passes to setRequestMethod.
         */
        public String toString() {
            return value;
        }
    }

    /**
     * Called from the Handler in makeRequestAsync, on the Looper thread of the code that started
     * the request.
     */
    public interface WebRequestListener {
        void onRequestSuccessful(Response response);

        void onError(Status status, Response response);
    }
}
