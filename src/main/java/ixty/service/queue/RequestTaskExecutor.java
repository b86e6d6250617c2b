/*
 * Drives a persistent task queue one request at a time. executeNext runs the head task only when
 * no task is in flight and the device reports a connected network; the task then reports back
 * through onSuccess or onFailure. Success removes the head, informs an install observer and checks
 * purchase replies. Failure either drops the task, moves it to the tail with a higher ttl, or
 * pauses the chain. Each outcome clears the running flag first, and every path that removes a task
 * calls executeNext again.
 */
package ixty.service.queue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.squareup.tape.Task;
import com.squareup.tape.TaskQueue;

import ixty.internal.RestAPI;
import ixty.service.queue.request.LogPurchaseRequest;
import ixty.service.queue.request.RegisterInstallRequest;
import ixty.util.IxtyLog;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class RequestTaskExecutor implements QueueTaskCallback<RestAPI> {

    private static final String JSON_SKU = "sku";
    private static final String JSON_DOES_PRODUCT_EXIST = "product_exists";

    private static final int PRODUCT_DOES_NOT_EXIST_CODE = 422;
    /**
     * A task that starts with ttl 0 is requeued after failures one to nine and removed on the
     * tenth.
     */
    private static final int MAX_TTL = 10;
    private final TaskQueue<Task> queue;
    private final RestAPI service;
    private final Context context;
    /**
     * Set just before a task executes and cleared only in onSuccess or onFailure, so executeNext
     * does nothing while a request is outstanding.
     */
    private boolean running;
    private InstallObserver observer;
    /**
     * Holds the first task requeued since the marker was last cleared. When a task equal to it
     * fails again at the head, the retry chain stops instead of cycling through the queue again.
     */
    private Task lastFailingRequest = null;

    public RequestTaskExecutor(TaskQueue<Task> queue, RestAPI service, Context context) {
        this.queue = queue;
        this.service = service;
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    public void executeNext() {
        IxtyLog.d("RequestTaskExecutor[executeNext]: Is any task in progress: " + running);
        if (!running) {
            Task t = queue.peek();
            final boolean isConnectionAvailable = isConnectionEstablished();
            IxtyLog.d("RequestTaskExecutor[executeNext]: TypeOfTask: %s", t != null ? t.getClass().getSimpleName() : null);
            IxtyLog.d("RequestTaskExecutor[executeNext]: Is network connection available: %s", Boolean.toString(isConnectionAvailable));
            // An empty queue or no active connection leaves running false, and the task stays
            // queued until a later add or check.
            if (t != null && isConnectionAvailable) {
                this.running = true;
                t.execute(this);
            }
        }
    }

    @Override
    public void onSuccess(String jsonBodyResponse) {
        this.running = false;
        // The head is still the task that just finished, because it is removed only after the
        // observer and purchase checks below.
        Task currentTask = queue.peek();
        if (currentTask != null) {
            if (this.observer != null && currentTask instanceof RegisterInstallRequest) {
                this.observer.successfullyRegistered();
            }
            if (currentTask instanceof LogPurchaseRequest) {
                checkPurchaseBody(jsonBodyResponse);
            }
        }
        queue.remove();
        executeNext();
    }

    @Override
    public void onFailure(RetrofitError failure) {
        IxtyLog.d("RequestTaskExecutor[onFailure]: No connection or server returned bad http code.");
        this.running = false;
        // Assumes the head is a QueueTask. If the queue is empty this is null, and all handling
        // below is skipped.
        QueueTask currentTask = (QueueTask) queue.peek();
        if (observer != null && currentTask instanceof RegisterInstallRequest) {
            observer.unsuccessfullyRegistered(failure);
        }
        // An HTTP 422 for a purchase log means the server rejected the product, so retrying cannot
        // help: the task is logged with its sku and dropped.
        if (failure.getResponse() != null
                && failure.getResponse().getStatus() == PRODUCT_DOES_NOT_EXIST_CODE
                && currentTask instanceof LogPurchaseRequest) {
            String sku = ((LogPurchaseRequest) currentTask).getPurchaseInfo().sku;
            IxtyLog.e(String.format("RequestTaskExecutor[onFailure]: HTTP 422 - Product<%s> does not exist.", sku), failure);
            queue.remove();
            executeNext();
        } else {
            if (currentTask != null) {
                // The remembered task has come around and failed again. The marker is cleared and
                // the task stays at the head with its ttl unchanged. Nothing else executes until
                // the next add or check.
                if (lastFailingRequest != null && lastFailingRequest.equals(currentTask)) {
                    lastFailingRequest = null;
                } else {
                    currentTask.ttl++;
                    // This holds only while ttl is below MAX_TTL. For example, ttl 3 becomes 4,
                    // the task moves from the head to the tail, and the next task runs.
                    if (currentTask.ttl != MAX_TTL && currentTask.ttl <= MAX_TTL) {
                        if (lastFailingRequest == null) {
                            lastFailingRequest = currentTask;
                        }
                        queue.remove();
                        queue.add(currentTask);
                        IxtyLog.d("RequestTaskExecutor[onFailure]: Re-inserted task: %s, ttl: %s",
                                currentTask.getClass().getSimpleName(), Integer.toString(currentTask.ttl));
                        executeNext();
                    } else {
                        IxtyLog.d("RequestTaskExecutor[onFailure]: The task %s has reached MAX_TTL(%s) and has been removed from the queue.",
                                currentTask.getClass().getSimpleName(), Integer.toString(MAX_TTL));
                        lastFailingRequest = null;
                        queue.remove();
                        executeNext();
                    }
                }
            }
        }
    }

    /**
     * Parses a successful purchase reply and logs an error when product_exists is false. A null
     * body is ignored, and a body that lacks either key or is not valid JSON is logged as a parse
     * error rather than thrown.
     */
    private void checkPurchaseBody(String jsonBodyResponse) {
        JSONObject jsonResponse = null;
        try {
            if (jsonBodyResponse != null) {
                jsonResponse = new JSONObject(jsonBodyResponse);
            }

            if (jsonResponse != null) {
                boolean doesProductExist = jsonResponse.getBoolean(JSON_DOES_PRODUCT_EXIST);
                String sku = jsonResponse.getString(JSON_SKU);
                if (!doesProductExist) {
                    IxtyLog.e(String.format("Product <%s> does not exist.", sku));
                }
            }
        } catch (JSONException e) {
            IxtyLog.e("Error during parsing JSON response.", e);
        }
    }

    @Override
    public RestAPI getRestApi() {
        return this.service;
    }

    public void setInstallObserver(InstallObserver observer) {
        this.observer = observer;
    }

    /**
     * Reads the active network from ConnectivityManager; having no active network counts as not
     * connected.
     */
    private boolean isConnectionEstablished() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return (netInfo != null)
                && netInfo.isConnected();
    }
}
