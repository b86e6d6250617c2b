package ixty.internal;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Map;
import java.util.SortedMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The Ixty REST api (Retrofit 1). Requests are signed by {@link ixty.auth.SigningClient}, carry the
 * "Accept: application/vnd.ixty-v2+json" header (ServiceFactoryImpl) and send their bodies as JSON with
 * lower_case_with_underscores field names (ixty.service.gson.ConverterFactory).
 * <p/>
 * The logging calls answer the response body as a JSON string (or null when there is none).
 */
public interface RestAPI {

    /**
     * Register a new install of the app.
     */
    @POST("/apps/{appId}/installs")
    void registerInstall(@Path("appId") String appId, @Body Install install, Callback<Object> callback);

    /**
     * Log the start of a session of a registered install; the session guid is made by the client.
     */
    @POST("/installs/{installGuid}/sessions/{sessionGuid}")
    void logSessionStart(@Path("installGuid") String installGuid, @Path("sessionGuid") String sessionGuid,
                         @Body SessionInfo sessionInfo, Callback<Object> callback);

    /**
     * Log the end of a session started with {@link #logSessionStart}.
     */
    @PUT("/sessions/{sessionGuid}")
    void logSessionEnd(@Path("sessionGuid") String sessionGuid, @Body SessionInfo sessionInfo, Callback<Object> callback);

    /**
     * Log a purchase. The server answers {"sku": ..., "product_exists": true|false}, or HTTP 422 when it does
     * not know the product.
     */
    @POST("/installs/{installGuid}/purchases")
    void logPurchase(@Path("installGuid") String installGuid, @Body PurchaseInfo purchaseInfo, Callback<Object> callback);

    /**
     * The SKUs suggested to this install, in the order to show them: {"001": sku, "002": sku, ...} (the
     * position, zero-padded to 3 digits so that the keys sort in order).
     *
     * @param skus only suggest among these SKUs (none: among all of the app's SKUs)
     */
    @GET("/installs/{installGuid}/skus/suggested")
    void getSuggestedSKUs(@Path("installGuid") String installGuid, @Query("sku") String[] skus,
                          Callback<SortedMap<String, String>> callback);

    /**
     * All of the app's SKUs for this install, SKU to price tier.
     *
     * @param skus only these SKUs (none: all)
     */
    @GET("/installs/{installGuid}/skus")
    void getAllSKUs(@Path("installGuid") String installGuid, @Query("sku") String[] skus,
                    Callback<Map<String, String>> callback);

    class Location {
        public double latitude;
        public double longitude;
    }

    class PurchaseInfo {
        public String sku;
        public String orderId;
        /** ISO 8601, UTC */
        public String purchaseTimeUtc;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PurchaseInfo)) return false;

            PurchaseInfo that = (PurchaseInfo) o;

            if (sku != null ? !sku.equals(that.sku) : that.sku != null) return false;
            if (orderId != null ? !orderId.equals(that.orderId) : that.orderId != null) return false;
            if (purchaseTimeUtc != null ? !purchaseTimeUtc.equals(that.purchaseTimeUtc) : that.purchaseTimeUtc != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = sku != null ? sku.hashCode() : 0;
            result = 31 * result + (orderId != null ? orderId.hashCode() : 0);
            result = 31 * result + (purchaseTimeUtc != null ? purchaseTimeUtc.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "PurchaseInfo{" +
                    "sku='" + sku + '\'' +
                    ", orderId='" + orderId + '\'' +
                    ", purchaseTimeUtc='" + purchaseTimeUtc + '\'' +
                    '}';
        }
    }

    class SessionInfo {
        /** ISO 8601, UTC */
        public String startTimeUtc;
        /** ISO 8601, UTC */
        public String finishTimeUtc;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SessionInfo)) return false;

            SessionInfo that = (SessionInfo) o;

            if (startTimeUtc != null ? !startTimeUtc.equals(that.startTimeUtc) : that.startTimeUtc != null)
                return false;
            if (finishTimeUtc != null ? !finishTimeUtc.equals(that.finishTimeUtc) : that.finishTimeUtc != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = startTimeUtc != null ? startTimeUtc.hashCode() : 0;
            result = 31 * result + (finishTimeUtc != null ? finishTimeUtc.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "SessionInfo{" +
                    "startTimeUtc='" + startTimeUtc + '\'' +
                    ", finishTimeUtc='" + finishTimeUtc + '\'' +
                    '}';
        }
    }

    class Install {
        public AdPrefs adPrefs;
        public Device device;
        public LocaleInfo localeInfo;
        public String installGuid;
    }

    class AdPrefs {
        public String advertisingId;
        public boolean limitAdTrackingEnabled;

        public static AdPrefs fromAdInfo(AdvertisingIdClient.Info adInfo) {
            AdPrefs adPrefs = new AdPrefs();
            adPrefs.advertisingId = adInfo.getId();
            adPrefs.limitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
            return adPrefs;
        }
    }

    class Device {
        public String manufacturer;
        public String model;
        public String osName;
        public String osVersion;
        public int apiLevel;
        public int screenWidth;
        public int screenHeight;
        public int screenDensityDpi;
    }

    class LocaleInfo {
        /** ISO 639 */
        public String language;
        /** ISO 3166 */
        public String country;
        /** ISO 4217, of the country */
        public String currency;
        /** tz database id */
        public String timeZone;
    }
}
