/*
 * Store-based nagging that shows a nag when the base restriction does not apply and
 * GooglePlayStoreHelper allows it for the activity.
 */
package com.solvavex.solitaire.behaviour.update;

import com.solvavex.solitaire.helpers.GooglePlayStoreHelper;
import com.solvavex.solitaire.ui.MainActivity;

public class NaggingStore extends Nagging {

    protected NaggingStore(MainActivity mainActivity) {
        super(mainActivity);
    }

    /**
     * Always reports Stage1; whether to nag at all is decided only by canShowNagging.
     */
    @Override
    public UpdateStage getNaggingStage(boolean isFirstPage) {
        return UpdateStage.Stage1;
    }

    @Override
    public boolean canShowNagging(boolean isFirstPage) {
        return !hasRestriction(isFirstPage) && GooglePlayStoreHelper.canShowNagging(getActivity());
    }

}
