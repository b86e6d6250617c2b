/* Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget), written from this app's callers: can always show;
   show(...) keeps the content and completes the share as an activity result, reaching the registered callback's onSuccess. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows no share screen: each show adds the content to a process-wide list and reports success on
 * the main looper through CallbackManagerImpl, where the SDK lets the person post or cancel.
 */
public class ShareDialog {

    private static final List<ShareContent> sSharedContents = new ArrayList<ShareContent>();

    private final Activity activity;
    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** The callback replaces any share callback registered earlier on the same CallbackManager. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (callback == null) {
                            return true;
                        }
                        if (resultCode == Activity.RESULT_OK) {
                            callback.onSuccess(new Sharer.Result());
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                        } else {
                            callback.onError(new FacebookException("Share failed (result code " + resultCode + ")"));
                        }
                        return true;
                    }
                });
        this.callbackManager = callbackManager;
    }

    /**
     * This checks only for null, while the SDK also checks whether an installed app or a web
     * dialog can show that kind of content.
     */
    public boolean canShow(ShareContent content) {
        return content != null;
    }

    public void show(ShareContent content) {
        synchronized (sSharedContents) {
            sSharedContents.add(content);
        }
        CallbackManagerImpl.deliverActivityResult(activity, callbackManager,
                CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), Activity.RESULT_OK, new Intent());
    }

    public static void show(Activity activity, ShareContent content) {
        new ShareDialog(activity).show(content);
    }

    /** What show(...) was given, oldest first. */
    public static List<ShareContent> getSharedContents() {
        synchronized (sSharedContents) {
            return new ArrayList<ShareContent>(sSharedContents);
        }
    }

    public static void clearSharedContents() {
        synchronized (sSharedContents) {
            sSharedContents.clear();
        }
    }
}
