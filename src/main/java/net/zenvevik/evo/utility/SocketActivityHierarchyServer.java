/*
 * Serves the view tree of the most recently resumed activity over a loopback TCP socket. start
 * binds the socket and starts one background thread that takes clients one at a time. For each
 * client, dumpOnMainThread posts the tree walk to the main looper and waits up to five seconds;
 * the text is then written as UTF-8 and the client is closed. The resume and destroy callbacks
 * keep a weak reference to the front activity. stop closes the socket, which makes the blocked
 * accept throw and ends the thread's loop.
 */
package net.zenvevik.evo.utility;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.zenvevik.core.utils.Logger;

/**
 * A view hierarchy server: while it runs, whoever connects to 127.0.0.1:{@value #PORT} on the device
 * (e.g. after <code>adb forward tcp:4939 tcp:4939</code>) is answered the view tree of the activity in
 * front as indented text, one view a line, and the connection is closed.
 * Register it as lifecycle callbacks so it knows the activity in front.
 */
public class SocketActivityHierarchyServer extends SimpleActivityLifecycleCallbacks {
    public static final int PORT = 4939;
    private static final long DUMP_TIMEOUT_SECONDS = 5;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak, so the server never keeps an activity alive; it starts empty, so a dump before any
     * resume answers "No activity in front".
     */
    private volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private ServerSocket serverSocket;

    public void start() throws IOException {
        if (isRunning()) return;

        // Backlog 10 and bound to loopback only; binding throws IOException if the port is already
        // taken, and start then leaves the server not running.
        final ServerSocket server = new ServerSocket(PORT, 10, InetAddress.getByName("127.0.0.1"));
        serverSocket = server;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread uses its own local reference, so stop setting the field to null does
                // not affect it; the loop ends once that socket is closed.
                while (!server.isClosed()) {
                    try {
                        Socket client = server.accept();
                        try {
                            answer(client);
                        } finally {
                            client.close();
                        }
                    } catch (IOException e) {
                        // Closing the socket makes accept throw; that expected exception is not
                        // logged, while errors on an open socket are logged and the loop goes on
                        // to the next client.
                        if (!server.isClosed()) Logger.e(e);
                    }
                }
            }
        }, "EvoHierarchyServer").start();
    }

    public void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Logger.e(e);
            }
            serverSocket = null;
        }
    }

    public boolean isRunning() {
        return serverSocket != null && !serverSocket.isClosed();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The reference is cleared only when the destroyed activity is the one held, so destroying
        // an older activity after a newer one resumed keeps the newer one.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    private void answer(Socket client) throws IOException {
        OutputStream out = client.getOutputStream();
        out.write(dumpOnMainThread().getBytes("UTF-8"));
        out.flush();
    }

    // views may only be read on the main thread
    private String dumpOnMainThread() {
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() {
                return dumpHierarchy();
            }
        });
        // The task runs on the main looper while this thread blocks in get; if the main thread is
        // busy past the timeout, the client receives the error text instead.
        mainHandler.post(task);
        try {
            return task.get(DUMP_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            return "Could not read the view hierarchy: " + e + "\n";
        }
    }

    private String dumpHierarchy() {
        Activity activity = currentActivity.get();
        if (activity == null) {
            return "No activity in front\n";
        }
        StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n');
        dumpView(activity.getWindow().getDecorView(), 1, out);
        return out.toString();
    }

    private void dumpView(View view, int depth, StringBuilder out) {
        for (int i = 0; i < depth; i++) {
            // Two spaces per level, with the decor view at depth 1. A depth-2 line reads like "
            // android.widget.TextView id/title 0,48 200x32".
            out.append("  ");
        }
        out.append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            out.append(" id/").append(getIdName(view));
        }
        out.append(' ').append(view.getLeft()).append(',').append(view.getTop())
                .append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        if (view.getVisibility() == View.GONE) {
            out.append(" GONE");
        } else if (view.getVisibility() == View.INVISIBLE) {
            out.append(" INVISIBLE");
        }
        out.append('\n');

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dumpView(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    private String getIdName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            // Ids that have no resource entry print as hex, e.g. 0x1 for id 1.
            return "0x" + Integer.toHexString(view.getId());
        }
    }
}
