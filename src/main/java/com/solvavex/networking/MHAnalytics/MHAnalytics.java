package com.solvavex.networking.MHAnalytics;

import android.content.Context;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.solvavex.networking.MHAnalytics.db.EventsDataSource;
import com.solvavex.networking.MHAnalytics.models.EventModel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class used to send events to analytics server
 * @version 1.0.1
 */
public class MHAnalytics {

    private final static String TAG = "MHAnalytics";

    private static MHAnalytics _instance = null;
    private EventsDataSource eventsDataSource;
    private MHAnalyticsConfig config;
    private MHAnalyticsUserConfig userConfig;
    private Timer timer;
    private String appVersion = "";
    private String deviceSize = "";
    private String lastRequestSent = "";

    private SendDataThread dataSender = new SendDataThread();

    /**
     * Private constructor for MHAnalytics singleton object
     * @param context - Context used to read data from local storage
     */
    private MHAnalytics(Context context) {

        this.eventsDataSource = new EventsDataSource(context);
        this.eventsDataSource.open();

        try {
            this.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (Exception e) {

        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.deviceSize = metrics.heightPixels + "x" + metrics.widthPixels;

    }

    /**
     * Return singleton instance for MHAnalytics
     * @param context - context used to get and send data from/to local storage
     * @return return MHAnalytics class instance
     */
    public static MHAnalytics getInstance(Context context) {

        if (_instance == null) {
            _instance = new MHAnalytics(context);
        }

        return _instance;

    }

    /**
     * Set your own configuration values
     * @param config - Configuration values for analytics (MHAnalyticsConfig object)
     */
    public void setConfig(MHAnalyticsConfig config) {
        this.config = config;
        this.setTimerInterval();
    }

    /**
     * Set your own user configuration values
     * @param userConfig - Configuration values for a user (MHAnalyticsUserConfig object)
     */
    public void setUserConfig(MHAnalyticsUserConfig userConfig) {

        this.userConfig = userConfig;

    }

    /**
     * Save event to database
     * @param event - Name of the event
     * @param value - Value for the event
     */
    public void sendEvent(String event, Integer value) {

        if (this.config.isEnabled) {
            this.eventsDataSource.insertEvent(new EventModel(event, String.valueOf(value)));
        }

    }

    /**
     * Save event to database
     * @param event - Name of the event
     * @param value - Value for the event
     */
    public void sendEvent(String event, String value) {

        if (this.config.isEnabled) {
            this.eventsDataSource.insertEvent(new EventModel(event, value));
        }

    }

    /**
     * Send page with screen_view to analytics
     * @param pageName - Page name - Activity/fragment name or identifyable name
     */
    public void sendPage(String pageName) {

        if (this.config.isEnabled) {
            this.eventsDataSource.insertEvent(new EventModel("screen_view", pageName));
        }

    }

    /**
     * Save event to database
     * @param event - Event data parsed in object with name and value
     */
    public void sendEvent(EventModel event) {

        if (this.config.isEnabled) {
            this.eventsDataSource.insertEvent(event);
        }

    }

    /**
     * Empty hook for onResume of activity
     * @param context
     */
    public void onResume(Context context) {
    }

    /**
     * Empty hook for onPause of activity
     * @param context
     */
    public void onPause(Context context) {
    }

    /**
     * Force send data to server.
     */
    public void forceSendNow() {
        if (this.config.isEnabled) {
            this.setTimerInterval();
        }
    }

    /**
     * Init timer to start sending data to server automatically ad specific interval (set in config)
     */
    private void setTimerInterval() {
        this.log("setTimerInterval: " + this.config.isEnabled);

        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        if (this.config.isEnabled) {
            this.timer = new Timer("MHAnalyticsSender");

            this.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        log("run: thread alive " + dataSender.isAlive());
                        synchronized (dataSender) {
                            dataSender.run();
                        }
                    } catch (Exception e) { }
                }
            }, 1000, this.config.getSendInterval() * 1000);
        }

    }

    /**
     * Serialize and encode with base64 unsent event to JSON (JSONObject)
     */
    private String getDataToSend() throws Exception {
        // get all events
        List<EventModel> events = this.eventsDataSource.getAllEvents();
        JSONObject eventObject;
        String jsonString = null;

        // test to have something to send too.
        if (events.size() > 0 && this.userConfig != null) {

            // serialize into json
            JSONObject json = new JSONObject();

            // json object for events
            JSONArray jsonEvents = new JSONArray();

            try {
                for (EventModel event : events) {
                    eventObject = new JSONObject();
                    eventObject.put("e", event.event);
                    eventObject.put("v", event.value);
                    eventObject.put("t", event.timestamp);

                    jsonEvents.put(eventObject);
                }
            } catch (Exception e) {

            }

            json.put("sID", this.userConfig.sessionID);
            json.put("fID", this.userConfig.facebookID);
            json.put("dID", this.userConfig.deviceID);
            json.put("p", "1");
            json.put("v", this.appVersion);
            json.put("ds", this.deviceSize);
            json.put("sdk", "1.0.1");
            json.put("e", jsonEvents);

            // encode base64 without line wraps
            byte[] data = json.toString().getBytes();
            jsonString = Base64.encodeToString(data, Base64.NO_WRAP);

        }

        return jsonString;
    }

    /**
     * Log debug messages
     * @param message = Log message
     */
    private void log(String message) {

        if (this.config.isDebug()) {
            Log.d(TAG, message);
        }

    }

    /**
     * Thread used in timer to send data to analytics server
     */
    class SendDataThread extends Thread {

        private boolean wasSuccessfull = false;
        private boolean duplicateRequest = false;
        private boolean hostNotFound = false;

        public SendDataThread() {

        }

        /**
         * Runnable implementation for sending data over GET method to analytics
         */
        @Override
        public void run() {
            super.run();

            this.hostNotFound = false;

            while ((eventsDataSource.getAllEvents().size() > 0) && !hostNotFound) {
                log("run: sent batch...");

                this.beforeStart();
                this.runProcess();
                this.done();
                if (!this.wasSuccessfull && !this.duplicateRequest) {
                    break;
                }
            }


        }

        public void beforeStart() {
            this.wasSuccessfull = false;
            this.duplicateRequest = false;
        }

        public void runProcess() {
            HttpURLConnection connection = null;

            try {

                // get base64 values
                String serializedEvents = getDataToSend();

                if (serializedEvents != null) {

                    String url = config.getAnalyticsURL() + "?data=" + URLEncoder.encode(serializedEvents, "UTF-8");

                    if (url.equals(lastRequestSent)) {
                        log("run: duplicate request found");
                        this.duplicateRequest = true;
                        return;
                    }

                    URL connectionUrl = new URL(url);
                    connection = (HttpURLConnection) connectionUrl.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setUseCaches(false);
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(3000);
                    connection.connect();

                    int code = connection.getResponseCode();

                    if (code != 200) {
                        log("run: events sending failed, code: " + String.valueOf(code));

                        throw new IOException("Status code:" + String.valueOf(code));
                    }

                    lastRequestSent = url;
                    this.wasSuccessfull = true;

                    log("run: events sent ok");

                }



            } catch (UnknownHostException e) {
                hostNotFound = true;
            } catch (Exception e) {
                this.wasSuccessfull = false;
                log("run: Exception: " + e.getMessage());
            } finally {

                if (connection != null) {
                    log("run: closed connection");
                    connection.disconnect();
                }

            }
        }

        public void done() {
            if (this.duplicateRequest) {
                eventsDataSource.clearLastSentEvents();
                log("run: cleared duplicated events");
            } else if (this.wasSuccessfull) {
                eventsDataSource.clearLastSentEvents();
                log("run: cleared last events");
            } else {
                eventsDataSource.resetLastSentEvent();
                log("run: reseted last events");
            }
        }

    }

}
