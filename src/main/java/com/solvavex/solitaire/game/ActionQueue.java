/*
 * Makes player actions complete in the order they were enqueued, even when the actions themselves
 * finish out of order. enqueue posts a START event on the queue's own Otto bus. The handler
 * appends the action and then removes actions from the head for as long as the head may finish.
 * Running the Runnable returned by enqueue marks that action finished and posts END, which starts
 * another such pass. consumeAllForced empties the queue at once and runs every pending handler.
 */
package com.solvavex.solitaire.game;

import com.solvavex.solitaire.events.BaseEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.zenvevik.android.utils.Logger;

public class ActionQueue {

    private boolean logging = false;
    private Queue<QueuedAction> actionQueue = new ConcurrentLinkedQueue<QueuedAction>();
    Bus eventBus = new Bus();

    public ActionQueue() {
        eventBus.register(this);
    }

    public boolean hasQueue() {
        return actionQueue != null && !actionQueue.isEmpty();
    }

    /**
     * Returns the action's finish trigger, which the caller runs once the action is done. With a
     * null completeHandler the action can finish at once and completes as soon as it reaches the
     * head.
     */
    public Runnable enqueue(PlayerAction action, Runnable completeHandler) {
        QueuedAction queued = new QueuedAction(action, completeHandler);
        eventBus.post(new ActionEvent(queued, ActionEvent.TYPE.START));
        return queued.getRunnable();
    }

    @Subscribe
    public void onActionEvent(ActionEvent event) {

        switch (event.getType()) {

            case START:
                actionQueue.add((QueuedAction) event.sender);
                 if(logging())
                     Logger.d("added to queue " + ((QueuedAction) event.sender).getAction() + " size = " + actionQueue.size());
                break;

            case END:
                onActionEnded((QueuedAction) event.sender);
                break;

            case CONSUMED:
                onActionConsumed((QueuedAction) event.sender);
                break;
        }

        // Runs after every event type, so a START for an action with no handler, or an END for the
        // head, completes that action within the same dispatch.
        consumeAvailable();
    }

    private boolean logging() {

        return logging;
    }

    private void onActionEnded(QueuedAction queuedAction) {
        if (actionQueue.isEmpty()) {
             if(logging())
                 Logger.d("received end event but queue empty ");
        } else if (queuedAction == actionQueue.peek()) {
            queuedAction.setCanFinish(true);
        }
    }

    private void onActionConsumed(QueuedAction queuedAction) {
    }

    private int getSize() {
        return actionQueue != null ? actionQueue.size() : 0;
    }

    private void consumeAvailable() {

        consumeAll(false);
    }

    /**
     * Fires the trigger straight away, so the handler runs now if nothing is queued ahead of it,
     * or later when those actions complete.
     */
    public void enqueueImmediate(PlayerAction action, Runnable runnable) {
        Runnable r = enqueue(action, runnable);
        r.run();
    }

    public void consumeAllForced() {
        consumeAll(true);
    }

    private void consumeAll(boolean forced) {

        int size = getSize();

        // Stops at the first head that cannot finish, which keeps the order. With A then B queued,
        // running B's Runnable first leaves both queued; running A's then completes A and B in one
        // pass.
        while (hasQueue() && (forced || actionQueue.peek().canFinish())
                ) {
            QueuedAction queued = actionQueue.remove();
            queued.onComplete();
            eventBus.post(new ActionEvent(queued, ActionEvent.TYPE.CONSUMED));
        }
         if(logging())
            Logger.d("consumed forced ? " + forced + " = " + (size - getSize()));


    }

    private boolean isInQueue(QueuedAction queuedAction) {
        return hasQueue() && actionQueue.contains(queuedAction);
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    class QueuedAction {

        PlayerAction action;

        Runnable runnable;
        Runnable completeHandler;
        private boolean canFinish = false;

        QueuedAction(PlayerAction action, Runnable completeHandler) {
            this.action = action;
            this.completeHandler = completeHandler;

            runnable = new Runnable() {
                @Override
                public void run() {
                    // Once the action has left the queue, running the Runnable again does nothing,
                    // so a late or repeated trigger cannot post a second END.
                    if (!isFinished()) {
                        QueuedAction.this.setCanFinish(true);
                        eventBus.post(new ActionEvent(QueuedAction.this,ActionEvent.TYPE.END));

                    }
                }
            };


        }

        public PlayerAction getAction() {
            return action;
        }

        private boolean isFinished() {
            return !ActionQueue.this.isInQueue(this);
        }

        public Runnable getRunnable() {
            return runnable;
        }

        public void setCanFinish(boolean canFinish) {
            this.canFinish = canFinish;
        }

        /**
         * A null handler counts as finishable, and onComplete nulls the handler, so an action that
         * has completed also reports true.
         */
        public boolean canFinish() {
            return completeHandler == null || canFinish;
        }

        public void onComplete() {
            if (completeHandler != null)
                completeHandler.run();
            completeHandler = null;//only run once
        }
    }

    public Bus getEventBus() {
        return eventBus;
    }

    public static class ActionEvent extends BaseEvent {
        public enum TYPE {START,END, CONSUMED}

        TYPE t;

        public TYPE getType() {
            return t;
        }

        public ActionEvent(Object sender, TYPE t) {
            super(sender);
            this.t = t;
        }
    }
}
