package ixty.service.queue;

import com.squareup.tape.Task;

import ixty.util.IxtyLog;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The base class of all tasks, which uses RequestQueue. The QueueTask gives instruction to the
 * executor how to use the next task.
 * <p/>
 * The task itself doesn't hold response or exception. It just execute proper service.
 * <p/>
 * To create task simple extends this class:
 * <p/>
 * <pre><code>
 * public class NewTask extends QueueTask {
 * <p/>
 * public NewTask() {
 * // ...some initialization
 * }
 * <p/>
 * public void executeRequest(final RequestTaskExecutor executor, Callback<Object> callback) {
 * executor.getRestApi().doNewTask(callback);
 * }
 * }
 * </code></pre>
 *
 * @see com.squareup.tape.TaskQueue
 */
public abstract class QueueTask implements Task<RequestTaskExecutor> {

    /**
     * Counts failed attempts. RequestTaskExecutor increments it on each retryable failure and
     * drops the task when it reaches MAX_TTL.
     */
    protected int ttl; // Time to Live

    /**
     * QueueTask executes given request. The request contains final definition of Callback interface.
     * The method QueueTask::isFailed() logically checks response. By default the method checks only
     * response status, but can be overridden.
     *
     * @param executor instance holding high level api
     */
    @Override
    public void execute(final RequestTaskExecutor executor) {
        // The executor clears its running flag only in onSuccess or onFailure. It relies on
        // exactly one of them being called for each execution.
        executeRequest(executor, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                IxtyLog.d("QueueTask[execute]: response.status: %s, response.url: %s",
                        Integer.toString(response.getStatus()), response.getUrl()
                );
                // The body is passed on as its toString(). A null body becomes null, which
                // checkPurchaseBody skips.
                String jsonBody = o != null ? o.toString() : null;
                executor.onSuccess(jsonBody);
            }

            @Override
            public void failure(RetrofitError error) {
                IxtyLog.d("QueueTask[execute]: response.status: %s, response.url: %s",
                        error.getResponse() != null ? Integer.toString(error.getResponse().getStatus()) : "no connection",
                        error.getUrl()
                );
                IxtyLog.d("QueueTask[execute]: error.message: %s", error.getMessage());
                // Overrides must return true for every real failure. When this returns false, no
                // executor callback is made for this attempt.
                if (isFailed(error.getResponse())) {
                    executor.onFailure(error);
                }
            }

        });
    }

    /**
     * Returns the "failed" status of the request. By default the request has failed if there is no
     * response or the response status code is neither 200 nor 201. You can implement your own order
     * to determine the failed status by overwriting this method.
     *
     * @param response http response
     *
     * @return true if this task failed, false otherwise
     */
    protected boolean isFailed(Response response) {
        // For example, a 204 response or a missing response counts as failed.
        return response == null || !Arrays.asList(200, 201)
                .contains(response.getStatus());
    }

    /**
     * Execute appropriate task using given callback function.
     *
     * @param executor instance holding high level api
     * @param callback {@see retrofit.Callback}
     */
    public abstract void executeRequest(final RequestTaskExecutor executor, Callback<Object> callback);

}
