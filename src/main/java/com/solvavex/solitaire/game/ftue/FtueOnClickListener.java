/*
 * Wraps a click or checked-change listener so that a FirstTimeUxHandler sees each event first; an
 * event the handler consumes never reaches the wrapped listener.
 */
package com.solvavex.solitaire.game.ftue;

import android.view.View;
import android.widget.CompoundButton;

public class FtueOnClickListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    View.OnClickListener onClickListener;
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    FirstTimeUxHandler mHandler;

    /**
     * Passed as the handler's always argument for plain clicks.
     */
    public static final boolean CONSUME_LONG_CLICK = false;

    public FtueOnClickListener(FirstTimeUxHandler handler, View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        mHandler = handler;
    }

    public FtueOnClickListener(FirstTimeUxHandler handler, CompoundButton.OnCheckedChangeListener onClickListener) {
        this.onCheckedChangeListener = onClickListener;
        mHandler = handler;
    }

    public FtueOnClickListener(FirstTimeUxHandler handler) {
        mHandler = handler;
    }

    @Override
    public void onClick(View v) {
        if (!tryConsume(v, CONSUME_LONG_CLICK)) {
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        }
    }

    /**
     * Without a handler nothing is consumed.
     */
    protected boolean tryConsume(View v, boolean param) {
        boolean result;
        if (mHandler == null) {
            result = false;
        } else {
            result = mHandler.consumeClick(v, param);
        }
        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A consumed toggle, or one with no delegate, is reverted; the listener is detached while
        // undoing so setChecked does not call back into this method, then reattached.
        if (tryConsume(buttonView, false) || onCheckedChangeListener == null) {
            buttonView.setOnCheckedChangeListener(null);
            buttonView.setChecked(!isChecked);
            buttonView.setOnCheckedChangeListener(this);
        } else {
            onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }
}
