/* Stand-in for the Facebook SDK's CallbackManagerImpl (com.facebook.internal), written from this app's callers: one callback
   per request code (login, share, app invite); stand-in dialogs hand their results back as activity results. */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    /** First request code used by the stand-in's dialogs; each kind adds its offset. */
    private static final int BASE_REQUEST_CODE = 0xface;

    public enum RequestCodeOffset {
        Login(0),
        Share(1),
        AppInvite(2);

        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        public int toRequestCode() {
            return BASE_REQUEST_CODE + offset;
        }
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    /** A later registration for the same request code replaces the earlier one. */
    public synchronized void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    /**
     * Finishes a stand-in dialog (login, share, invite): on the main looper, the result goes to the activity's
     * onActivityResult as if the dialog's activity had returned; the app forwards it to its CallbackManager.
     * If the activity cannot be given the result, it goes straight to {@code fallback} (when there is one).
     */
    public static void deliverActivityResult(final Activity activity, final CallbackManager fallback,
                                             final int requestCode, final int resultCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && callActivityResult(activity, requestCode, resultCode, data)) {
                    return;
                }
                if (fallback != null) {
                    fallback.onActivityResult(requestCode, resultCode, data);
                }
            }
        });
    }

    private static boolean callActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Method method;
        try {
            method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
        } catch (NoSuchMethodException e) {
            return false;
        } catch (RuntimeException e) {
            return false;
        }
        try {
            method.invoke(activity, requestCode, resultCode, data);
            return true;
        } catch (IllegalAccessException e) {
            return false;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}
