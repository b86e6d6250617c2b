/*
 * Shows the tourney-ready notification whenever a broadcast reaches it, with no feature or
 * foreground check here, using the tourney notification id, text, analytics label and request
 * code.
 */
package com.solvavex.solitaire.receivers;

import android.content.Context;
import android.content.Intent;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.ui.RequestCode;

import net.zenvevik.android.utils.Logger;

/**
 * Handles broadcasts notifying the user that a tourney is ready
 */
public class TourneyReadyReceiver extends BaseBroadcastReceiver implements EventDefinitions {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i("Tourney ready");
                doNotify(context, NotificationId.tourneyReady.get(), R.string.notification_tourney_ready,
                        LabelNotification.tourney_ready, RequestCode.tourneyReady);
    }
}
