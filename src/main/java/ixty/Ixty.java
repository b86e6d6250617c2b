/*
 * Exposes a static entry point to a SKU suggestion and event logging service. Init must run first:
 * it applies the config to logging, checks dependencies and creates the service through a factory.
 * Every other call goes straight to that shared service, so calling one earlier dereferences a
 * null service. The SKU calls wrap the caller's success and failure handlers in a Retrofit
 * Callback that logs each outcome.
 */
package ixty;

import android.content.Context;

import ixty.service.IxtyService;
import ixty.service.IxtyServiceFactory;
import ixty.service.ServiceFactoryImpl;
import ixty.util.DependencyChecker;
import ixty.util.IxtyLog;

import java.util.Map;
import java.util.SortedMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Ixty {

    private static IxtyService service;
    private static IxtyServiceFactory serviceFactory;

    public static void Init(Context context, String apiKey, String apiSecret) {
        IxtyConfig config = new IxtyConfig.Builder(context, apiKey, apiSecret).build();
        Init(config);
    }

    public static void Init(IxtyConfig ixtyConfig) {
        IxtyLog.setConfig(ixtyConfig);
        IxtyLog.i("Ixty[Init](ixtyConfig)");

        DependencyChecker.checkProvided();

        // Later Init calls reuse the existing factory and service, so a new config does not reach
        // a service that already exists.
        if(serviceFactory == null)
            serviceFactory = new ServiceFactoryImpl();

        if (service == null)
            service = serviceFactory.create(ixtyConfig);

        IxtyLog.d("Ixty[Init] IxtyService: " + service);
    }

    /**
     * Setting the service first means the null check in Init keeps it instead of creating one; it
     * also replaces any service already set.
     */
    public static void Init(IxtyConfig ixtyConfig, IxtyService service) {
        Ixty.service = service;
        Init(ixtyConfig);
    }

    /**
     * Passes defaultSKUs through to the service; this overload supplies no failure handler.
     */
    public static void GetSuggestedSKUs(final OnSuccess<SortedMap<String, String>> onSuccess, final String[] defaultSKUs, String... limitSKUs) {
        service.getSuggestedSKUs(createCallback(onSuccess, null, "Ixty[GetSuggestedSKUs](onSuccess, defaultSKUs[], ... limitSKUs)"), defaultSKUs, limitSKUs);
    }

    public static void GetSuggestedSKUs(final OnSuccess<SortedMap<String, String>> onSuccess, final OnFailure<Throwable> onFailure, String... limitSKUs) {
        service.getSuggestedSKUs(createCallback(onSuccess, onFailure, "Ixty[GetSuggestedSKUs](onSuccess, onFailure, ... limitSKUs)"), limitSKUs);
    }

    public static void GetAllSKUs(final OnSuccess<Map<String, String>> onSuccess, final OnFailure<Throwable> onFailure, String... limitSKUs) {
        service.getAllSKUs(createCallback(onSuccess, onFailure, "Ixty[GetAllSKUs](onSuccess, onFailure, ... limitSKUs)"), limitSKUs);
    }

    public static void LogSessionStart() {
        service.logSessionStart();
    }

    public static void LogSessionEnd() {
        service.logSessionEnd();
    }

    public static void LogPurchase(String sku, String orderId, long timestamp) {
        service.logPurchase(sku, orderId, timestamp);
    }

    /**
     * Logs the calling method once when the callback is built and again on each outcome; a failure
     * passes the error's filled-in stack trace to both the log and the handler.
     */
    private static <T> Callback<T> createCallback(final OnSuccess<T> onSuccess, final OnFailure<Throwable> onFailure, final String callingMethod) {
        IxtyLog.i(callingMethod);
        return new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                IxtyLog.i(callingMethod + "[onSuccess]");

                onSuccess.success(t);
            }

            @Override
            public void failure(RetrofitError error) {
                IxtyLog.e(callingMethod + "[onFailure]", error.fillInStackTrace());

                onFailure.failure(error.fillInStackTrace());
            }
        };
    }

    public static interface OnSuccess<T> {
        void success(T t);
    }

    public static interface OnFailure<Throwable> {
        void failure(Throwable error);
    }
}
