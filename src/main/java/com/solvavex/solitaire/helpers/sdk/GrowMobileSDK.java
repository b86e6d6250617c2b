/*
 * Collects device identifiers and settings, then sends tracking events as HTTP GET requests to a
 * fixed endpoint, using a small scheduled thread pool. A single static instance is created by
 * initialize. It reads the Android ID and locale data, builds the executor, and queues a
 * background lookup of the Google advertising ID. Every public report method goes through that
 * instance, so initialize must run first. Each report builds a query fragment, counts itself as
 * outstanding and schedules a RequestThread. That task builds the full URL from cached identifiers
 * filled lazily by synchronized getters, and retries failures with one doubling delay shared by
 * all requests.
 */
package com.solvavex.solitaire.helpers.sdk;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class GrowMobileSDK {

  // SDK Config
  private static final int GROW_MOBILE_THREAD_POOL_SIZE = 2;
  private static final int GROW_MOBILE_RETRY_INITIAL_DELAY = 4;           // 4, 8, 16, 32, 64, 128, 256, 2 ^ ...
  /**
   * Factor applied to retryDelay after each failure; from the 4 second start the 512 cap is
   * reached after seven doublings (4 × 2^7 = 512).
   */
  private static final int GROW_MOBILE_RETRY_EXPONENTIAL_DELAY = 2;
  private static final int GROW_MOBILE_RETRY_MAX_DELAY = 512;
  /**
   * Used two ways: as the wait in seconds for a request queued while the advertising ID is still
   * null, and as the outstanding-request count above which a failed request is dropped instead of
   * retried.
   */
  private static final int GROW_MOBILE_RETRY_THRESHOLD = 5;
  /**
   * Same 300 second window that reportOpen applies, written there as 300000 milliseconds.
   */
  private static final int GROW_MOBILE_RETENTION_THRESHOLD = 300;
  /**
   * Timeouts are in seconds; invokeUrl multiplies both by 1000.
   */
  private static final int GROW_MOBILE_READ_TIMEOUT_INTERVAL = 10;
  private static final int GROW_MOBILE_CONNECT_TIMEOUT_INTERVAL = 60;

  /**
   * Set once by initialize; report methods called before it dereference null and throw
   * NullPointerException on the caller's thread.
   */
  private static GrowMobileSDK growMobileSDK = null;
  private static String GROW_MOBILE_API_URL = "https://api.growmobile.com/tracking";

  /**
   * Number of reported events not yet sent or dropped: raised once per report, lowered on success
   * or when a failed request is dropped, never below 0.
   */
  private int outstandingRequests = 0;
  /**
   * One value shared by every request, so a single success resets the backoff that all pending
   * retries will use next.
   */
  private int retryDelay = GROW_MOBILE_RETRY_INITIAL_DELAY;

  private Context applicationContext = null;
  private String appKey = null;
  private String appSecret = null;

  private String androidId = null;
  private String androidIdMd5 = null;
  private String androidIdSha1 = null;

  /**
   * False until the advertising ID lookup reads the limit-ad-tracking flag; it is sent inverted as
   * gaid_enabled.
   */
  private Boolean isLimitAdTracking = false;
  /**
   * Null until the background lookup finishes, then either the ID or "unknown"; scheduleRequest
   * treats null as "lookup still running".
   */
  private String advertisingId = null;
  private String advertisingIdMd5 = null;
  private String advertisingIdSha1 = null;

  private static final boolean ENABLE_MAC_ADDRESS = false;
  private String macAddress = null;
  private String macAddressMd5 = null;
  private String macAddressSha1 = null;

  private static final boolean ENABLE_DEVICE_ID = false;
  private String deviceId = null;
  private String deviceIdMd5 = null;
  private String deviceIdSha1 = null;

  private String deviceIp = null;
  private String deviceOSVersion = null;
  private String deviceModel = null;
  private String deviceCountryCode = null;
  private String deviceLanguage = null;
  private String deviceLocale = null;
  private String fbAttributionId = null;

  /**
   * Decides whether init reads the Android ID and whether getBaseUrl and deviceInfo include it;
   * getSignature uses androidId either way.
   */
  private static final boolean ENABLE_ANDROID_ID = true;
  /**
   * Screen query fragment built once by getScreenParamsUrl and appended only to "open" requests;
   * becomes "" if building fails.
   */
  private String screenParamsUrl = null;

  /**
   * Created at the end of init; if init throws earlier it stays null and each scheduling call logs
   * the resulting exception instead of running.
   */
  private ScheduledExecutorService scheduleTaskExecutor = null;
  /**
   * Milliseconds of the last open actually scheduled; static, so the window spans the whole
   * process, with 0 meaning none yet.
   */
  private static long lastOpen = 0;

  // Constructor
  private GrowMobileSDK(Context context, String key, String secret) {
    applicationContext = context;
    appKey = key;
    appSecret = secret;

    // init must come first because it creates the executor that the advertising ID lookup is
    // scheduled on.
    init(context);
    scheduleGetAdvertisingId();
  }

  //-----------------------------------------------------------
  // Public Methods
  //-----------------------------------------------------------
  public static void initialize(Context context, String key, String secret) {
    // Later calls are ignored even with another key or secret, so the first context, key and
    // secret stay for the life of the process.
    if(growMobileSDK == null)
      growMobileSDK = new GrowMobileSDK(context, key, secret);
  }

  public static void enableLogging(boolean enabled) {
    GrowMobileLog.enableLogging(enabled);
  }

	/**
	 * Report game open event.
	 * 
	 * Calls made within 300 seconds of the previous reported open are ignored.
	 */
  public static void reportOpen() {
    long currentTimestamp = System.currentTimeMillis();

    // Example: an open reported at 1,000,000 ms; a call at 1,200,000 is 200,000 ms later, inside
    // the window, so it only logs; a call at 1,400,000 passes and becomes the new lastOpen. The
    // bound is inclusive.
    if(lastOpen != 0 && (currentTimestamp - lastOpen) <= 300000) {
      GrowMobileLog.d("Already called");
    }
    else {
      growMobileSDK.scheduleRequest("open", "");
      lastOpen = currentTimestamp;
    }
  }

	/**
	 * Report custom action event
	 * 
	 * @param key string
	 * @param value string
	 */
  public static void reportAction(String key, String value) {
    // Fragments start with '&' because they are appended after the base query string; null values
    // become empty parameters.
    String params = String.format("&key=%s&value=%s", urlEncode(key), urlEncode(value));
    growMobileSDK.scheduleRequest("action", params);
  }

	/**
	 * Report an in-app purchase event
	 * 
	 * @param currency: currency code
	 * @param amount: purchase amount
	 */
  public static void reportInAppPurchase(String currency, float amount) {
    // Locale.US keeps a '.' decimal separator on any device; "%f" gives six decimals, so 4.99f is
    // sent as "4.990000".
    String params = String.format("&currency=%s&amount=%s", urlEncode(currency), formatLocaleUS(amount));
    growMobileSDK.scheduleRequest("in_app_purchase", params);
  }

	/**
	 * Report ad view event
	 * 
	 * @param adNetwork: ad network's name (e.g. AdMob, AppLovin, etc)
   */
  public static void reportAdView(String adNetwork) {
    String params = String.format("&ad_network=%s", urlEncode(adNetwork));
    growMobileSDK.scheduleRequest("ad_view", params);
  }

	/**
	 * Report offer wall event
	 * 
	 * @param usdAmount: amount of points or cash provided for the user, in US dollars
	 * @param adNetwork: network's name (e.g. ironSource, AppLovin, etc)
	 */
  public static void reportOfferWall(float usdAmount, String adNetwork) {
    // Same US-locale six-decimal formatting as reportInAppPurchase, applied to usd_amount.
    String params = String.format("&usd_amount=%s&ad_network=%s", formatLocaleUS(usdAmount), urlEncode(adNetwork));
    growMobileSDK.scheduleRequest("offer_wall", params);
  }

	/**
	 *  Device informations
	 */
  public static String getDeviceInfo() {
    // Also fills the lazily cached fields as a side effect, and logs the result when logging is
    // on.
    return growMobileSDK.deviceInfo();
  }
  
  //-----------------------------------------------------------
  // Private Methods
  //-----------------------------------------------------------
  // Initialize
  private void init(Context context) {
    try {
      if(ENABLE_ANDROID_ID) {
        // A null or empty ANDROID_ID is replaced by "unknown" along with both hashes, so later URL
        // building never sees null here.
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(androidId == null || androidId.length() == 0) {
          androidId = "unknown";
          androidIdMd5 = "unknown";
          androidIdSha1 = "unknown";
        }
        else {
          androidIdMd5 = md5(androidId);
          androidIdSha1 = sha1(androidId);
        }
      }

      // Captured once at start-up; later locale changes do not reach requests.
      deviceOSVersion = android.os.Build.VERSION.RELEASE;
      deviceModel = android.os.Build.MODEL;
      deviceCountryCode = Locale.getDefault().getCountry();
      deviceLanguage = Locale.getDefault().getLanguage();
      deviceLocale = Locale.getDefault().toString();

      // Two worker threads, so the advertising ID lookup can run beside a request, or two requests
      // beside each other, one step below normal priority.
      scheduleTaskExecutor = Executors.newScheduledThreadPool(GROW_MOBILE_THREAD_POOL_SIZE,
                               new ThreadFactory() {
                                 public Thread newThread(Runnable r) {
                                   Thread t = new Thread(r);
                                   t.setPriority(Thread.NORM_PRIORITY - 1);
                                   return t;
                                 }
                               });
    }
    catch(Exception e) {
      GrowMobileLog.e("Error initializing parameters: " + e.toString());
    }
  }

  // Get signature
  private String getSignature() {
    String signature = null;
    try {
      // SHA-1 of "key:androidId:secret" in lowercase hex; the secret itself is never placed in the
      // URL, only this hash.
      signature = sha1(String.format("%s:%s:%s", appKey, androidId, appSecret));
    }
    catch(Exception e) {
      GrowMobileLog.e("Error computing signature: " + e.toString());
    }

    // Null only if formatting or hashing throws; String.format then writes "signature=null".
    return signature;
  }

  // Get local ip address
  private synchronized void getLocalIpAddress() {
    // Cached after the first attempt, whether it found an address or fell back to "unknown"; no
    // later retry.
    if(deviceIp == null) {
      try {
        // The outer condition stops after the first hit; the first non-loopback address of any
        // interface is used, IPv4 or IPv6. A null interface list throws and ends in "unknown".
        for(Enumeration<NetworkInterface> enx = NetworkInterface.getNetworkInterfaces(); enx.hasMoreElements() && deviceIp == null; ) {
          NetworkInterface nix = enx.nextElement();
          for(Enumeration<InetAddress> eniax = nix.getInetAddresses(); eniax.hasMoreElements(); ) {
            InetAddress iax = eniax.nextElement();
            if(!iax.isLoopbackAddress()) {
              // This break leaves only the inner loop; the deviceIp check in the outer loop ends
              // the search.
              deviceIp = iax.getHostAddress().toString();
              break;
            }
          }
        }
      }
      catch(Exception e) {
        GrowMobileLog.e("Error getting ip address: " + e.toString());
      }

      if(deviceIp == null)
        deviceIp = "unknown";
    }
  }

  // Get mac address (collection disabled, always reported as unknown)
  private synchronized void getMacAddress() {
    if(macAddress == null) {
      if(macAddress == null) {
        // These three values feed the mac, mac_md5 and mac_sha1 query parameters.
        macAddress = "unknown";
        macAddressMd5 = "unknown";
        macAddressSha1 = "unknown";
      }
      else {
        macAddressMd5 = md5(macAddress);
        macAddressSha1 = sha1(macAddress);
      }
    }
  }

  // Get Device Id (collection disabled, always reported as unknown)
  private synchronized void getDeviceId() {
    if(deviceId == null) {
      if(deviceId == null) {
        // These three values feed the imei, imei_md5 and imei_sha1 query parameters.
        deviceId = "unknown";
        deviceIdMd5 = "unknown";
        deviceIdSha1 = "unknown";
      }
      else {
        deviceIdMd5 = md5(deviceId);
        deviceIdSha1 = sha1(deviceId);
      }
    }
  }

  // Get google advertising id using play services
  private void getAdvertisingId() {
    // Runs once on an executor thread from scheduleGetAdvertisingId; the null check skips work if
    // the ID is already set.
    if(advertisingId == null) {
      try {
        // Blocking call into Google Play services, which is why it runs on the pool rather than on
        // the caller of initialize.
        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);

        advertisingId = adInfo.getId();
        isLimitAdTracking = adInfo.isLimitAdTrackingEnabled();

        GrowMobileLog.d(String.format("Google Advertising Id is %s with LAT as %b",
          advertisingId, isLimitAdTracking));
      }
      catch(IOException e) {
        GrowMobileLog.e("Error getting Advertising Id: Unrecoverable error connecting to Google Play services");
      }
      catch(GooglePlayServicesNotAvailableException e) {
        GrowMobileLog.e("Error getting Advertising Id: Google Play services is not available entirely");
      }
      catch(GooglePlayServicesRepairableException e) {
        GrowMobileLog.e("Error getting Advertising Id: Encountered a recoverable error connecting to Google Play services.");
      }
      catch(Exception e) {
        GrowMobileLog.e("Error getting Advertising Id: " + e.toString());
      }

      // Every failure path ends non-null here, so requests queued after this point skip the
      // startup delay in scheduleRequest.
      if(advertisingId == null) {
        advertisingId = "unknown";
        advertisingIdMd5 = "unknown";
        advertisingIdSha1 = "unknown";
      }
      else {
        advertisingIdMd5 = md5(advertisingId);
        advertisingIdSha1 = sha1(advertisingId);
      }
    }
  }

  // Get serial
  @SuppressLint("NewApi")
  private String getSerial() {
    String serial = null;
    if(Build.VERSION.SDK_INT >= 9) {
      try {
        Class<?> c = Class.forName("android.os.Build");
        Field field = c.getDeclaredField("SERIAL");

        if(field != null) {
          if(!field.isAccessible())
            field.setAccessible(true);
        }

        serial = field.get(Build.class).toString();

        if(serial == null || serial.length() == 0 || serial.equals("000000000000000")
            || serial.equals("0") || serial.equals("unknown")) {
          serial = null;
          GrowMobileLog.d("Invalid Serial Number");
        }
      }
      catch(Exception e) {
        GrowMobileLog.e("Error getting serial number: " + e.toString());
      }
    }

    return serial;
  }

  /**
   * Reads column "aid" from the Facebook app's content provider; a null cursor or no first row
   * leaves the value unset.
   */
  private synchronized void getFbAttributionId() {
    if(fbAttributionId == null) {
      try {
        ContentResolver contentResolver = applicationContext.getContentResolver();
        Uri uri = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
        String columnName = "aid";
        String[] projection = { columnName };

        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if(cursor == null || !cursor.moveToFirst()) {
          // Not installed
          if(cursor != null)
            cursor.close();
        }
        else {
          // Installed
          fbAttributionId = cursor.getString(cursor.getColumnIndex(columnName));
          cursor.close();
        }
      }
      catch(Exception e) {
        GrowMobileLog.e("Error getting fb attribution id: " + e.toString());
      }

      // "unknown" marks absence; getBaseUrl leaves out fb_attribution_id on that value, and the
      // outer null check stops further queries.
      if(fbAttributionId == null) {
        fbAttributionId = "unknown";
      }
    }
  }

  // Get install referrer url
  private String getInstallReferrerUrl() {
    String installReferrerUrl = "";
    // Each stored key adds its parameter only when present; with neither stored the result is "",
    // which appends nothing.
    SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("grow_mobile_install_receiver", 0);
    String click_id = sharedPreferences.getString("click_id", null);
    String partner_req_id = sharedPreferences.getString("partner_req_id", null);

    if(click_id != null) {
      installReferrerUrl += String.format("&click_id=%s", urlEncode(click_id));
    }

    if(partner_req_id != null) {
      // The value stored as partner_req_id is sent under the name install_referrer.
      installReferrerUrl += String.format("&install_referrer=%s", urlEncode(partner_req_id));
    }

    return installReferrerUrl;
  }

  @SuppressLint("InlinedApi")
  private synchronized void getScreenParamsUrl() {
    if(screenParamsUrl == null) {
      try {
        Resources resources = applicationContext.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        android.content.res.Configuration configuration = resources.getConfiguration();
        // screenLayout packs the size and long-screen bits together; DeviceScreenUtil masks out
        // each part.
        int screenLayout = configuration.screenLayout;

        // Example: normal size, not long, 420 dpi, 1080×2340 px gives
        // "&screen_size=normal&screen_format=normal&screen_density=high&screen_width=1080&screen_height=2340".
        screenParamsUrl = String.format("&screen_size=%s&screen_format=%s&screen_density=%s" +
                            "&screen_width=%s&screen_height=%s",
                            DeviceScreenUtil.getScreenSize(screenLayout),
                            DeviceScreenUtil.getScreenFormat(screenLayout),
                            DeviceScreenUtil.getScreenDensity(displayMetrics),
                            DeviceScreenUtil.getScreenWidth(displayMetrics),
                            DeviceScreenUtil.getScreenHeight(displayMetrics));
      }
      catch(Exception e) {
        GrowMobileLog.e("Error getting screen params url: " + e.toString());
      }

      // "" instead of null so appending in getBaseUrl adds nothing and the outer check stops
      // rebuilding.
      if(screenParamsUrl == null) {
        screenParamsUrl = "";
      }
    }
  }

  // Get base url
  private String getBaseUrl(String method) {
    // These fill cached fields before they are read below; fbAttributionId must be non-null for
    // the equals call later.
    getLocalIpAddress();
    getMacAddress();
    getDeviceId();
    getFbAttributionId();
    getScreenParamsUrl();

    String signature = getSignature();
    StringBuffer s = new StringBuffer(GROW_MOBILE_API_URL);

    s.append(String.format("/%s?app_key=%s", method, appKey));
    if(ENABLE_ANDROID_ID) {
      // Not URL-encoded; the hashes are hex digits or "unknown".
      s.append(String.format("&android_id=%s&android_id_md5=%s&android_id_sha1=%s",
                androidId, androidIdMd5, androidIdSha1));
    }
    s.append(String.format("&mac=%s&mac_md5=%s&mac_sha1=%s",
              urlEncode(macAddress), macAddressMd5, macAddressSha1));
    s.append(String.format("&imei=%s&imei_md5=%s&imei_sha1=%s",
              urlEncode(deviceId), deviceIdMd5, deviceIdSha1));
    s.append(String.format("&device_ip=%s", urlEncode(deviceIp)));
    s.append(String.format("&model=%s&system=%s", urlEncode(deviceModel), urlEncode(deviceOSVersion)));
    s.append(String.format("&language=%s&country=%s&locale=%s", urlEncode(deviceLanguage),
              urlEncode(deviceCountryCode), urlEncode(deviceLocale)));
    s.append(String.format("&signature=%s", signature));
    
    if(!fbAttributionId.equals("unknown")) {
      s.append(String.format("&fb_attribution_id=%s", urlEncode(fbAttributionId)));
    }
    // While the lookup is still running no gaid parameters are sent; afterwards they always are,
    // with "unknown" values if it failed.
    if(advertisingId != null) {
      s.append(String.format("&gaid=%s&gaid_md5=%s&gaid_sha1=%s&gaid_enabled=%b", advertisingId,
                advertisingIdMd5, advertisingIdSha1, !isLimitAdTracking));
    }
    // Screen and install referrer parameters go only on open events.
    if(method.equals("open")) {
      s.append(screenParamsUrl);
      s.append(getInstallReferrerUrl());
    }

    return s.toString();
  }

  // Device infos
  private String deviceInfo() {
    // Same lazy loading as getBaseUrl; the advertising ID and signature are not part of this
    // report.
    getLocalIpAddress();
    getMacAddress();
    getDeviceId();
    getFbAttributionId();
    getScreenParamsUrl();

    StringBuffer s = new StringBuffer();

    if(ENABLE_ANDROID_ID) {
      s.append("ANDROID_ID: [").append(androidId).append("]\n");
    }
    s.append("MAC ADDRESS: [").append(macAddress).append("]\n");
    s.append("DEVICE_ID: [").append(deviceId).append("]\n");
    s.append("DEVICE_IP: [").append(deviceIp).append("]\n");

    s.append("DEVICE_OS_VERSION: [").append(deviceOSVersion).append("]\n");
    s.append("DEVICE_MODEL: [").append(deviceModel).append("]\n");
    s.append("DEVICE_COUNTRY_CODE: [").append(deviceCountryCode).append("]\n");
    s.append("DEVICE_LANGUAGE: [").append(deviceLanguage).append("]\n");
    s.append("DEVICE_LOCALE: [").append(deviceLocale).append("]\n");

    s.append("FB_ATTRIBUTION_ID: [").append(fbAttributionId).append("]\n");
    s.append("SCREEN_PARAMS_URL: [").append(screenParamsUrl).append("]");

    GrowMobileLog.d(s.toString());

    return s.toString();
  }

  //Schedule request to get Advertising ID
  private void scheduleGetAdvertisingId() {
    try {
      // The Thread is only used as a Runnable: the executor calls its run method on a pool thread
      // and never starts it.
      final Thread getAdvertisingIdThread = new Thread(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                           getAdvertisingId();
                                                         }
                                                       });

      // No delay, so the lookup runs as soon as a pool thread is free, ahead of requests waiting
      // the 5 second startup delay.
      scheduleTaskExecutor.schedule(getAdvertisingIdThread, 0, TimeUnit.SECONDS);
    }
    catch (Exception e) {
      GrowMobileLog.e("scheduleGetAdvertisingId failed with exception: " + e.toString());
    }
  }

  // Schedule request
  private void scheduleRequest(String method, String params) {
    // Counted once per report; retries reschedule without counting again.
    updateRequestCount(1);

    // Gives the lookup 5 seconds so the URL can carry the advertising ID; if it is still running
    // then, the request goes out without it.
    if(advertisingId == null) {
      scheduleRequestWithDelay(method, params, GROW_MOBILE_RETRY_THRESHOLD);
    }
    else {
      scheduleRequestWithDelay(method, params, 0);
    }
  }

  // Schedule request with delay
  private void scheduleRequestWithDelay(String method, String params, int delay) {
    try {
      Runnable requestThread = new RequestThread(method, params);
      // Each attempt schedules a new RequestThread with the same method and params; the URL is
      // rebuilt on every attempt, so retries pick up identifiers found meanwhile.
      scheduleTaskExecutor.schedule(requestThread, delay, TimeUnit.SECONDS);
    }
    catch(Exception e) {
      GrowMobileLog.e("scheduleRequest failed with exception: " + e.toString());
    }
  }

  // Update rquest count
  private synchronized void updateRequestCount(int delta) {
    // Clamped so extra decrements cannot drive the count negative.
    outstandingRequests += delta;
    if (outstandingRequests < 0)
      outstandingRequests = 0;
  }

  // Get next interval delay
  private synchronized void setNextDelay(boolean reset) {
    // Trace of failures: 4 → 8 → 16 → … → 256 → 512, then stays 512; any success resets it to 4.
    if (!reset) {
      retryDelay *= GROW_MOBILE_RETRY_EXPONENTIAL_DELAY;
      if (retryDelay > GROW_MOBILE_RETRY_MAX_DELAY)
        retryDelay = GROW_MOBILE_RETRY_MAX_DELAY;
    }
    else
      retryDelay = GROW_MOBILE_RETRY_INITIAL_DELAY;
  }

  /**
   * Returns true only when the connection opens and the body is fully read; any exception gives
   * false, which makes RequestThread retry or drop.
   */
  private boolean invokeUrl(String method, String param) {
    BufferedReader reader = null;
    HttpURLConnection conn = null;

    try {
      // Perform HTTP GET
      String urlString = getBaseUrl(method) + param;

      GrowMobileLog.i("invokeUrl requestUrl is " + urlString);
      URL url = new URL(urlString);

      conn = (HttpURLConnection) url.openConnection();
      // Waits up to 60 s to connect and up to 10 s for each read.
      conn.setConnectTimeout(GROW_MOBILE_CONNECT_TIMEOUT_INTERVAL * 1000);    // convert to milliseconds
      conn.setReadTimeout(GROW_MOBILE_READ_TIMEOUT_INTERVAL * 1000);          // convert to milliseconds
      conn.connect();

      int responseCode = conn.getResponseCode();
      // HttpURLConnection throws from getInputStream on status 400 and above, so those responses
      // count as failures.
      reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

      // Read the response
      StringBuilder sb = new StringBuilder();
      String line = null;

      while((line = reader.readLine()) != null)
        sb.append(line + "\n");

      String httpResponse = sb.toString();

      GrowMobileLog.i("--------------------");
      GrowMobileLog.i("response code: " + responseCode);
      GrowMobileLog.i("response: " + httpResponse);
      GrowMobileLog.i("--------------------");

      // The body is only logged; any non-error status counts as success.
      return true;
    }
    catch(Exception e) {
      GrowMobileLog.e("invokeUrl failed with exception: " + e.toString());
      return false;
    }
    finally {
      // Runs on success and failure alike, closing the reader and connection if they were opened.
      if(reader != null) {
        try {
          reader.close();
        }
        catch(Exception e) {
          GrowMobileLog.e("Closing BufferedReader failed with exception: " + e.toString());
        }
      }

      if(conn != null)
        conn.disconnect();
    }
  }

  // sha1
  private static String sha1(String s) {
    return hashAlgorithm("SHA-1", s);
  }

  // md5
  private static String md5(String s) {
    return hashAlgorithm("MD5", s);
  }

  // Use digest algorithm
  private static String hashAlgorithm(String algorithm, String s) {
    try {
      // Create hash value
      MessageDigest digest = MessageDigest.getInstance(algorithm);
      // ISO-8859-1 gives one byte per char, so s.length() equals the byte count; characters
      // outside that charset become '?'.
      digest.update(s.getBytes("iso-8859-1"), 0, s.length());
      byte[] sha1hash = digest.digest();

      // Create hex string
      StringBuffer buf = new StringBuffer();
      for(int i = 0; i < sha1hash.length; ++i) {
        byte b = sha1hash[i];
        // Each byte gives two hex digits, high nibble first: 0x3F gives "3" then "f".
        int halfbyte = (b >>> 4) & 0x0F;
        int two_halfs = 0;

        do {
          buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char)('0' + halfbyte) : (char)('a' + (halfbyte - 10)));
          halfbyte = b & 0x0F;
        }
        while(two_halfs++ < 1);
      }

      // Lowercase hex: 40 characters for SHA-1, 32 for MD5.
      return buf.toString();
    }
    catch(Exception e) {
      GrowMobileLog.e("hashAlgorithm failed with exception: " + e.toString());
    }

    // Reached when the algorithm or charset is unavailable, so callers get "unknown" instead of
    // null.
    return "unknown";
  }

  // Format in locale US
  private static String formatLocaleUS(float value) {
    // Same format as used for every amount parameter: US locale, six decimals.
    return String.format(Locale.US, "%f", value);
  }
  
  // Url Encode
  private static String urlEncode(String s) {
    try {
      // Null is sent as an empty value; UTF-8 form encoding turns spaces into '+'.
      if(s == null)
        s = "";

      s = URLEncoder.encode(s, "UTF-8");
    }
    catch(Exception e) {
      GrowMobileLog.e("urlEncode failed with exception: " + e.toString());
    }

    // If encoding fails the input goes back unencoded.
    return s;
  }

  //-----------------------------------------------------------
  // DeviceScreenUtil Class
  //-----------------------------------------------------------
  static class DeviceScreenUtil {
	@SuppressLint("InlinedApi")
	static String getScreenSize(int screenLayout) {
      String size = "unknown";

      // Only the size bits are compared; an undefined size or any other value gives "unknown".
      switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
          size = "small";
          break;

        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
          size = "normal";
          break;

        case Configuration.SCREENLAYOUT_SIZE_LARGE:
          size = "large";
          break;

        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
          size = "xlarge";
          break;

        default:
          size = "unknown";
          break;
      }

      return size;
    }

    @SuppressLint("InlinedApi")
    static String getScreenFormat(int screenLayout) {
      String format = "unknown";

      // Only the long-screen bits are compared; undefined gives "unknown".
      switch (screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) {
        case Configuration.SCREENLAYOUT_LONG_YES:
          format = "long";
          break;

        case Configuration.SCREENLAYOUT_LONG_NO:
          format = "normal";
          break;

        default:
          format = "unknown";
          break;
      }

      return format;
    }

    static String getScreenDensity(DisplayMetrics displayMetrics) {
      int densityDpi = displayMetrics.densityDpi;
      String density = "unknown";

      // 0 means no density was reported.
      if (densityDpi == 0) {
        return density;
      }

      // Bounds are strict: 120 dpi → low, 140 to 200 → medium, 240 → high.
      if (densityDpi < 140) {
        density = "low";
      }
      else if (densityDpi > 200) {
        density = "high";
      }
      else {
        density = "medium";
      }

      return density;
    }

    static String getScreenWidth(DisplayMetrics displayMetrics) {
      return String.valueOf(displayMetrics.widthPixels);
    }

    static String getScreenHeight(DisplayMetrics displayMetrics) {
      return String.valueOf(displayMetrics.heightPixels);
    }
  }

  //-----------------------------------------------------------
  // GrowMobileLog Class
  //-----------------------------------------------------------
  static class GrowMobileLog {
    private static final String GROW_MOBILE_SDK = "GrowMobileSDK";
    /**
     * Off by default; info and debug messages depend on it, errors do not.
     */
    private static boolean loggingEnabled = false;

    public static void enableLogging(boolean enabled) {
      loggingEnabled = enabled;
    }

    public static void i(String message) {
      if(loggingEnabled)
        Log.i(GROW_MOBILE_SDK, message);
    }

    public static void e(String message) {
      // Errors are written whether or not logging is enabled.
      Log.e(GROW_MOBILE_SDK, message);
    }

    public static void d(String message) {
      if(loggingEnabled)
        Log.d(GROW_MOBILE_SDK, message);
    }
  }

  //-----------------------------------------------------------
  // RequestThread Class
  //-----------------------------------------------------------
  class RequestThread implements Runnable {
    String method = "";
    String params = "";

    public RequestThread(String method, String params) {
      this.params = params;
      this.method = method;
    }

    @Override
    public void run() {
      try {
        // Goes through the static instance, which is the enclosing object since only initialize
        // creates one.
        if(growMobileSDK.invokeUrl(method, params)) {
          updateRequestCount(-1);
          // A success resets the shared backoff to 4 seconds.
          setNextDelay(true);
        }
        else {
          // Example: with 7 outstanding, a failure is dropped and the count falls to 6; with 5 or
          // fewer it is rescheduled.
          if (outstandingRequests > GROW_MOBILE_RETRY_THRESHOLD) {
            updateRequestCount(-1);
          }
          else {
            // Read before doubling, so the first retry waits 4 s, the next 8 s, and so on.
            int delay = retryDelay;
            setNextDelay(false);
            growMobileSDK.scheduleRequestWithDelay(method, params, delay);
          }
        }
      }
      catch(Exception e) {
        GrowMobileLog.e("RequestThread failed with exception: " + e.toString());
      }
    }
  }
}
