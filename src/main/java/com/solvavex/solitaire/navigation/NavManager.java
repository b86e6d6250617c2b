/*
 * Routes navigation for the app's fragments. Queues posted as NavEvent on the global bus go to
 * handleNavigationEvent, where the node for the event at the head of the top stack entry may
 * handle them; otherwise they are pushed onto the NavStack or, for finish, pop it. Push and pop
 * notices come back through the stack's own bus and run onStackChanged. That method shows the top
 * event's fragment, or pops entries until one can be shown. The constructor registers on both
 * buses, and onDestroy turns handling off and unregisters from the global bus.
 */
package com.solvavex.solitaire.navigation;

import com.crashlytics.android.Crashlytics;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Assert;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.navigation.event.NavEvent;
import com.solvavex.solitaire.navigation.event.PopEvent;
import com.solvavex.solitaire.navigation.event.PushEvent;
import com.solvavex.solitaire.ui.MainActivity;
import com.squareup.otto.Subscribe;

import net.zenvevik.android.utils.Logger;

/**
 * Manage navigation between fragments. Call this to switch between different
 * fragments.
 *
 * Listens on the global event bus for navigation events in the application.
 *
 * Manages its own navigation stack so we can perform back operations.
 *
 */
public class NavManager {


	/**
	 * Stack of transition queues; the constructor registers this object on the stack's own bus,
	 * which delivers onPushEvent and onPopEvent.
	 */
	private NavStack mStack;
    /**
     * Public so that event handlers and validators can reach the activity directly through the
     * manager.
     */
    public MainActivity mainActivity;

	public NavManager(MainActivity activity) {
		mainActivity = activity;
		mStack = new NavStack();
		mStack.getBus().register(this);
		GlobalEventBus.get().register(this);
		enabled = true;
	}

	public NavStack getStack() {
		return mStack;
	}

	/**
	 * Field initializers run before the constructor body, so this starts false, the constructor
	 * sets it true and onDestroy sets it false again.
	 */
	private boolean enabled = false;

	@Subscribe
	public void onNavigationEvent(NavEvent event) {
		// Events that arrive after onDestroy are dropped; the assertion is passed false with a
		// message to flag the late event.
		if(!enabled) {
			Assert.True(enabled, "Received navigation event after onDestroy!");
			return;
		}

		handleNavigationEvent(event);
	}

	private void handleNavigationEvent(NavEvent event) {
		boolean isEventDone = false;

		// The stack's peek falls back to its root queue, so with an empty stack this looks up the
		// node for the root event.
		Node top = NavDef.getNode(getStack().peek().peek());
		TransitionQueue eventQueue = event.getQueue();
		// Logging sits in a try so that a null sender (getClass on the next call) or a failing log
		// call cannot stop navigation.
		try {
			Logger.d("event " + eventQueue + " node = " + top + " stack " + getStack() + " sender " + event.sender);
			Crashlytics.log("event: " + eventQueue + " node " + top + " stack " + getStack() + " sender " + event.sender.getClass().getSimpleName());
		} catch (Exception ignored) {

		}

		if (eventQueue == null) {
			return;
		}

		// With no node for the current top event, the whole queue goes to the push and pop rules
		// below.
		if(top != null) {
			isEventDone = top.onEvent(eventQueue, this);
			if (isEventDone) {
				// If the node consumed the head of a longer queue, the head is removed and the
				// rest is treated as unhandled. For example, with [nagging, store_sale, cooldown]
				// handled, [store_sale, cooldown] is pushed.
				if (eventQueue.size() > 1) {
					eventQueue.remove();
					isEventDone = false;
				}
			}
		}


		if (!isEventDone) {
			// A lone finish pops with a PopEvent. Otherwise the top is popped silently, finish is
			// dropped and the rest is pushed. For example, [finish, share] leaves [share] on top,
			// and that push posts a PushEvent.
			if(eventQueue.peek() == NavDef.Event.finish) {
				if(eventQueue.size() == 1) {
					getStack().pop();
				} else {
					getStack().pop(false); // pop without posting a pop event
					eventQueue.remove();
					getStack().push(eventQueue);
				}
			} else if(eventQueue.peek() != NavDef.Event.begin && eventQueue.peek() != NavDef.Event.app_exit)
				getStack().push(eventQueue);
		} else {
			// When the queue is handled here it holds at most one event. Handled events are
			// tracked for analytics unless they are begin or finish.
			if(eventQueue.peek() != NavDef.Event.begin && eventQueue.peek() != NavDef.Event.finish)
				GoogleAnalyticsHandler.trackNav(eventQueue.peek(), top);

		}
	}

	@Subscribe
	public void onPushEvent(PushEvent event) {
		Logger.d("stack " + getStack());
		Crashlytics.log("pop: " + event.getQueue() + " stack" + getStack());
		onStackChanged();
	}


	@Subscribe
	public void onPopEvent(PopEvent event) {
		Logger.d("stack " + getStack());
		Crashlytics.log("pop: " + event.getQueue() + " stack" + getStack());
		// Clears only the popped event's fragment when a queue is given, and every fragment
		// otherwise.
		if(event.getQueue() != null)
			mainActivity.clear(event.getQueue().peek());
		else
			mainActivity.clearAll();

		onStackChanged();
		// A popped event with no fragment class is re-posted as a NavEvent, so that its node's
		// handler runs on it.
		if(event.getQueue() != null && event.getQueue().peek().getFragmentClass() == null) {
			post(new NavEvent(this, event.getQueue()));
		}
	}

	/** Logic that runs when the stack changes */
	private void onStackChanged() {
		Logger.d("onStackChanged " + getStack());
		try {
			Crashlytics.setString("nav", getStack().toString());
		} catch (Exception ignored) {
		}
		// This is the head event of the top entry, or the root event when the stack is empty.
		NavDef.Event top = getStack().peek().peek();
		Node node = NavDef.getNode(top);
		// The top is shown only if it has a fragment class and either has no node or its node's
		// validator accepts. Otherwise it is popped, and that pop's PopEvent runs this method
		// again. Entries are dropped in this way until one can be shown or the stack is empty.
		if (node == null || node.getEventValidator().valid(this)) {
			if (top.getFragmentClass() != null) {
				GoogleAnalyticsHandler.trackNav(top);
				mainActivity.show(top);
				return;
			}
		}
		// Pop returns null only on an empty stack; then the default queue of tutorial, start_free
		// and cooldown is posted.
		if (getStack().pop() == null)
			post(new NavEvent(this, NavDef.Event.tutorial, NavDef.Event.start_free, NavDef.Event.cooldown));
	}

	/**
	 * Clears every fragment and the stack, then evaluates the root. The root is either shown or
	 * replaced by the default queue.
	 */
	public void init() {
		Logger.d("stack "+getStack().toString());
		mainActivity.clearAll();
		getStack().clear();
		onStackChanged();
	}

	/**
	 * Static, so any code can post; only NavManagers registered on the global bus receive the
	 * event.
	 */
	public static void post(final NavEvent event) {
		GlobalEventBus.get().post(event);
	}

    public void onDestroy() {
		// Disabled first, so that events delivered during or after unregistering are ignored; an
		// unregister failure is logged rather than thrown.
		enabled = false;
        try {
            GlobalEventBus.get().unregister(this);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

	public void clearAll() {
		mainActivity.clearAll();
	}
}
