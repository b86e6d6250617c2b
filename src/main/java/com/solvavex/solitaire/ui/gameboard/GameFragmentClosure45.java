package com.solvavex.solitaire.ui.gameboard;

import android.content.DialogInterface;

import com.solvavex.solitaire.helpers.LogRequestsHelper;

class GameFragmentClosure45 implements DialogInterface.OnClickListener {
    final GameFragment fragment;

    GameFragmentClosure45(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogRequestsHelper.getInstance().deleteRequestsEntries();
    }
}
