/*
 * Builds the Retrofit-backed service from a config. A request interceptor, the converter from
 * ConverterFactory, a SigningClient over the same config and the config's endpoint are wired into
 * one RestAdapter, which produces the RestAPI proxy handed to BasicServiceImpl. Full logging is
 * switched on only when the config enables debug.
 */
package ixty.service;

import ixty.IxtyConfig;
import ixty.auth.SigningClient;
import ixty.internal.RestAPI;
import ixty.service.gson.ConverterFactory;
import ixty.util.IxtyLog;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class ServiceFactoryImpl implements IxtyServiceFactory {

    /**
     * Instantiate usable instance of IxtyService (BasicServiceImpl)
     *
     * @param ixtyConfig Initialization data for Ixty service access.
     * @return instance of IxtyService
     */
    public IxtyService create(IxtyConfig ixtyConfig) {
        // Runs for every outgoing request, so each call carries the versioned Accept header, not
        // just the first.
        RequestInterceptor interceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // We need to set Accept header on each request.
                request.addHeader("Accept", "application/vnd.ixty-v2+json");
            }
        };

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setConverter(ConverterFactory.getRetrofitConverter())
                .setClient(new SigningClient(ixtyConfig))
                .setEndpoint(ixtyConfig.getEndpoint())
                .setRequestInterceptor(interceptor);
        // With debug off, the builder keeps Retrofit's default log level and log.
        if (ixtyConfig.debugEnabled()) {
            builder.setLogLevel(RestAdapter.LogLevel.FULL);
            builder.setLog(IxtyLog.getRetrofitLog());
        }
        RestAdapter restAdapter = builder.build();
        RestAPI restService = restAdapter.create(RestAPI.class);

        // The returned service receives both the config and the generated API proxy.
        return new BasicServiceImpl(ixtyConfig, restService);
    }

}
