/*
 * Drives the board with synthetic touches. start launches a background loop that, every
 * DELAY_CLICK_MS, posts a task to the container's UI thread which builds the next event and
 * dispatches it through the hosting Activity. getNextTestMotionEvent steps a small state machine
 * held in touchState, action and touchView, aiming at the center of a card view picked by
 * getNextTouchView, with the position measured relative to the container.
 */
package test.solvavex.solitaire;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solvavex.solitaire.game.board.SolitaireBoard;

import java.util.Random;

import net.zenvevik.android.utils.Logger;

public class BasicTestBot {
    /**
     * Each posted task produces one event, so a tap's down and up land about 50 ms apart.
     */
    public static final int DELAY_CLICK_MS = 50;

	// differentiate between taps and drag movements
    public enum TouchState
    {
        IDLE,            //no touch in progress
        DOWN,            //view clicked
        MOVE,            //dragging
        UP               //view released
    }

    TouchState touchState = TouchState.IDLE;
    
    /**
     * When true, a DOWN is followed by a MOVE before the UP.
     */
    boolean isDrag = false;
    
    boolean running = false;
    
    /**
     * Kept in a field because each state case sets it before MotionEvent.obtain reads it.
     */
    int action = MotionEvent.ACTION_DOWN;

    SolitaireBoard board;
    FrameLayout viewContainer;

    /**
     * Kept across calls until the UP case clears it, so consecutive events hit the same view.
     */
    View touchView;

    public BasicTestBot(SolitaireBoard board, FrameLayout viewContainer) {
        this.board = board;
        this.viewContainer = viewContainer;
    }

    public void start() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                while(running) {

                    // Posting moves event building and dispatch onto the UI thread, where views
                    // may be read.
                    viewContainer.post(new Runnable() {

                        @Override
                        public void run() {
                        	MotionEvent ev = getNextTestMotionEvent();
                        	Logger.d("sending touch " + ev);
                            ((Activity)viewContainer.getContext()).dispatchTouchEvent(ev);	
                        }
                        
                    });

                    try {
                        Thread.sleep(DELAY_CLICK_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }

        });

        running = true;
        t.start();
    }
    
    public MotionEvent getNextTestMotionEvent() {
    	if (touchView == null) {
    		touchView = getNextTouchView();
    	}
    	
    	int[] coords = getViewLocation(touchView);
    	
    	// Shift to the center, e.g. a view at (100, 40) measuring 60 by 80 is touched at (130,
    	// 80).
    	coords[0] += touchView.getMeasuredWidth()/2;
    	coords[1] += touchView.getMeasuredHeight()/2;
    	
    	// Each call advances one step: IDLE gives ACTION_DOWN, DOWN gives ACTION_UP or
    	// ACTION_MOVE, MOVE gives ACTION_UP.
    	switch (touchState) {
        //we're doing nothing
        case IDLE: {
            touchState = TouchState.DOWN;
            action = MotionEvent.ACTION_DOWN;
            break;
        }
        //just clicked
        case DOWN: {
            if (!isDrag) {
                touchState = TouchState.UP;
                action = MotionEvent.ACTION_UP;
            } else {
                touchState = TouchState.MOVE;
                action = MotionEvent.ACTION_MOVE;
            }
            break;
        }
        //just released
        case UP: {
            touchState = TouchState.IDLE;
            action = MotionEvent.ACTION_DOWN;
            // The next call picks a fresh view; this call's event still uses the old view's
            // coordinates.
            touchView = null;
            break;
        }
        //down, not up
        case MOVE: {
            touchState = TouchState.UP;
            action = MotionEvent.ACTION_UP;
            break;
        }
        }	
    	
    	// Down time and event time are both now; the final 0 is the meta state.
    	MotionEvent event = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                action, 
                coords[0],
                coords[1],
                0
                );
    	
    	return event;
    }
    
    private View getNextTouchView() {
    	Random r = new Random();
        int index = r.nextInt(9);
        
        // An index naming a pile with face-up cards targets its last face-up card.
        if (index < board.getPiles().size() && !board.getPiles().get(index).getFaceUpCards().isEmpty()) {
        	return board.getPiles().get(index).getFaceUpCards().getLast().getCardView();
        } else if (index == 7 && !board.getWorkingDeck().getFaceUpContainer().getAllCards().isEmpty()) {
        	return board.getWorkingDeck().getFaceUpContainer().getAllCards().getLast().getCardView();
        } else {
        	// Remaining cases fall back to the face-down deck view.
        	return board.getWorkingDeck().getFaceDownContainer().getView();
        }
        
	}

	public int[] getViewLocation(View v) {
	    int[] viewLocation = new int[2];
	    v.getLocationOnScreen(viewLocation);
	    int[] containerLocation = new int[2];
	    viewContainer.getLocationOnScreen(containerLocation);
	    // Makes the position container-relative, e.g. a view at (300, 500) in a container at (0,
	    // 200) gives (300, 300).
	    viewLocation[0] -= containerLocation[0]; viewLocation[1] -= containerLocation[1];
	    return viewLocation;
	}

}
