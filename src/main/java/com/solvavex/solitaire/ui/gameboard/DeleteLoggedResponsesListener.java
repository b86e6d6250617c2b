/*
 * Dialog click handler that asks the shared LogRequestsHelper instance to delete its logged
 * response entries, whichever button was pressed; it keeps the owning GameFragment.
 */
package com.solvavex.solitaire.ui.gameboard;

import android.content.DialogInterface;

import com.solvavex.solitaire.helpers.LogRequestsHelper;

class DeleteLoggedResponsesListener implements DialogInterface.OnClickListener {
    final GameFragment fragment;

    DeleteLoggedResponsesListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogRequestsHelper.getInstance().deleteResponsesEntries();
    }
}
