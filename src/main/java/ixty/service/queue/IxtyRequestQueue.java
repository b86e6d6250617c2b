package ixty.service.queue;

import android.content.Context;

import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.Task;
import com.squareup.tape.TaskQueue;

import ixty.internal.RestAPI;
import ixty.service.gson.ConverterFactory;
import ixty.util.IxtyLog;

import java.io.File;
import java.io.IOException;

/**
 * Request queue synchronized with the file system. The queue consists of tasks,
 * which executes required requests, managed by external classes.
 * <p/>
 * <b>Tasks Queue Flow</b>
 * <pre>
 * {@code
 * // 1. Init Request Queue
 * IxtyRequestQueue queue = new IxtyRequestQueue(context, restService);
 * // 2. Init wrapper for the given request (QueueTask classes are available in ixty.service.queue.request package)
 * QueueTask task = new QueueTask...
 * // 3. Add task to the queue. The add() method automatically tries to execute the next task in the queue.
 * queue.add(task);
 * }
 * </pre>
 *
 * @see com.squareup.tape.Task
 */
public class IxtyRequestQueue {

    /**
     * The queue is stored under the app's files directory, so tasks persist across restarts. Tasks
     * are written with the tape converter, so every task class must be convertible by it.
     */
    private static final String QUEUE_FILE_NAME = "requestsqueue";

    private final TaskQueue<Task> queue;
    private final RequestTaskExecutor executor;

    public IxtyRequestQueue(Context context, RestAPI service) {
        ObjectQueue<Task> objectQueue;
        try {
            // The file is opened or created here. An IOException becomes a RuntimeException, so
            // the object is never built without a queue.
            objectQueue = new FileObjectQueue<Task>(
                    new File(context.getFilesDir(), QUEUE_FILE_NAME),
                    ConverterFactory.getTapeConverter(Task.class)
            );
            queue = new TaskQueue<Task>(objectQueue);
            // This listener only logs. Changing it does not affect execution.
            queue.setListener(new ObjectQueue.Listener<Task>() {
                @Override
                public void onAdd(ObjectQueue<Task> queue, Task entry) {
                    IxtyLog.d("IxtyRequestQueue.onAdd(): Current size of the queue is: %s", String.valueOf(queue.size()));
                    IxtyLog.d("IxtyRequestQueue.onAdd(): Current task is: %s, class: %s",
                            entry.toString(),
                            entry.getClass().getSimpleName()
                    );
                }

                @Override
                public void onRemove(ObjectQueue<Task> queue) {
                    IxtyLog.d("IxtyRequestQueue.onRemove(): A Task removed from the queue. Current size of the queue is: %s",
                            String.valueOf(queue.size())
                    );
                }
            });

        } catch (IOException e) {
            throw new RuntimeException("Unable to create file queue.", e);
        }
        executor = new RequestTaskExecutor(queue, service, context);
        // Tasks left in the file from an earlier run start at once if a network is available.
        check();
    }

    /**
     * Set observer for {@see InstallObserver}.
     *
     * @param observer observer which is called after successfully delivered request
     */
    public void setInstallObserver(InstallObserver observer) {
        executor.setInstallObserver(observer);
    }

    /**
     * Manually check if queue isn't empty and can continue executing the queue.
     */
    public void check() {
        // Call this when connectivity returns. executeNext does nothing if a task is running or
        // there is no network.
        if (queue.size() > 0) {
            executor.executeNext();
        }
    }

    /**
     * Add new task to the queue and execute it if executor is not in progress.
     *
     * @param task request wrapper, implementation {@see QueueTask}
     */
    public synchronized void add(QueueTask task) {
        // The task is stored before any attempt. It runs now only if no other task is in progress;
        // otherwise it waits behind the head.
        queue.add(task);
        executor.executeNext();
    }

}
