/*
 * Runs a queue of actions one at a time. push appends, consumeAction performs the head, and each
 * action reports back through onActionFinished, which performs the next. The chain starts once the
 * activity is created, and an empty queue closes the fragment when finishOnEmptyQueue is set.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.ui.modals.action.BaseAction;
import com.solvavex.solitaire.ui.modals.action.Target;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActionFragment extends AnalyticsFragment implements Target {

    private List<BaseAction> actionQueue = new ArrayList<>();
    private boolean finishOnEmptyQueue = false;
    private NavDef.Event finishEvent = null;

    Handler handler = new Handler();

    /**
     * Returns true only when an action was removed and performed. An empty queue returns false and
     * calls onClose only if finishOnEmptyQueue is set.
     */
    protected boolean consumeAction() {
        boolean consumed = false;
        if (actionQueue.size() > 0) {
            BaseAction action = actionQueue.remove(0);
            action.perform();
            consumed = true;
        } else {
            if (finishOnEmptyQueue)
                onClose();
        }
        return consumed;
    }

    public void clearActionQueue() {
        actionQueue.clear();
    }

    public void setFinishEvent(NavDef.Event finishEvent) {
        this.finishEvent = finishEvent;
    }

    public void setFinishOnEmptyQueue(boolean finishOnEmptyQueue) {
        this.finishOnEmptyQueue = finishOnEmptyQueue;
    }

    @Override
    public void onActionFinished() {
        consumeAction();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Returns the live list, so changes made by callers affect what runs next.
     */
    public List<BaseAction> getActionQueue() {
        return actionQueue;
    }

    public void push(BaseAction action) {
        actionQueue.add(action);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        consumeAction();
    }


}
