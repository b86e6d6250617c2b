/* Stand-in for the Facebook SDK's AppInviteDialog (com.facebook.share.widget), written from this app's callers: can always
   show; show(...) keeps the invite and finishes it as an activity result with the app-invite request code. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

import java.util.ArrayList;
import java.util.List;

public class AppInviteDialog {

    private static final List<AppInviteContent> sShownContents = new ArrayList<AppInviteContent>();

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        synchronized (sShownContents) {
            sShownContents.add(content);
        }
        Intent data = new Intent();
        data.putExtra("didComplete", true);
        CallbackManagerImpl.deliverActivityResult(activity, null,
                CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode(), Activity.RESULT_OK, data);
    }
}
