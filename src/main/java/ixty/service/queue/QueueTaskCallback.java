package ixty.service.queue;

import android.content.Context;

import retrofit.RetrofitError;

/**
 * T is the REST interface type, which is RestAPI for RequestTaskExecutor. Each call to onSuccess
 * or onFailure ends one task attempt.
 */
public interface QueueTaskCallback<T> {

    /**
     * Application context.
     *
     * @return context
     */
    Context getContext();

    /**
     * Rest API interface. All of the remote functions are defined there.
     *
     * @return T restApi
     */
    T getRestApi();

    /**
     * Success!
     *
     * @param jsonBodyResponse response
     */
    void onSuccess(String jsonBodyResponse);

    /**
     * No success. You can extract failure object to acquire additional information.
     *
     * @param failure error.cause is IOException or response error
     */
    void onFailure(RetrofitError failure);

}
