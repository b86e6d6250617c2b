/* Stand-in for the Facebook SDK's AppInviteDialog (com.facebook.share.widget), written from this app's callers: can always
   show; show(...) finishes the invite as an activity result with the app-invite request code. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        CallbackManagerImpl.deliverActivityResult(activity, null,
                CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode(), Activity.RESULT_OK, new Intent());
    }
}
