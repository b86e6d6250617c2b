/*
 * One page of the world-tour tutorial: it inflates the layout whose id arrives in the "layout"
 * argument and, once the page is both created and visible to the user, fades in its text and then
 * its Continue button a single time. Visibility arrives through setUserVisibleHint and view
 * creation through onViewCreated, in either order, so both check the same pair of flags before
 * starting the sequence. The button posts a NEXT NavigationEvent on the global event bus, and the
 * end of the fade sequence posts TutorialAnimationFinishedEvent.
 */
package com.solvavex.solitaire.worldtour.ui.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.events.NavigationEvent;
import com.solvavex.solitaire.ui.BaseFragment;
import com.solvavex.solitaire.ui.anim.ViewAnimator;
import com.solvavex.solitaire.ui.views.FontButton;
import com.solvavex.solitaire.ui.views.FontTextView;
import com.solvavex.solitaire.worldtour.event.TutorialAnimationFinishedEvent;

import net.zenvevik.android.utils.Logger;

public class WorldTourTutorialPageFragment extends BaseFragment {

    /**
     * Kept as is when the arguments lack a "layout" entry; onCreateView inflates whatever id this
     * holds.
     */
    public int layoutId;

    FontButton btnContinue;
    FontTextView txtView;
    private ViewAnimator animationHelper;
    /**
     * Limits the fade sequence to one run per fragment instance; onSaveInstanceState only logs, so
     * this flag is not carried into saved state.
     */
    boolean viewsAlreadyShown = false;
    boolean onViewCreatedCalled = false;
    boolean setUserVisibleHintCalled = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("this " + this + " savedInstanceState " + savedInstanceState);
        if (getArguments() != null) {
            layoutId = getArguments().getInt("layout", layoutId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.d("this " + this + " outState " + outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("current page position " + getLogicState());

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Works as current visibility: set on every call and cleared again when the page is
        // hidden, so the sequence can start only while the page is visible.
        setUserVisibleHintCalled = true;
        if(isVisibleToUser) {

            if (!viewsAlreadyShown && setUserVisibleHintCalled && onViewCreatedCalled) {
                fadeInViews(btnContinue, txtView);
                viewsAlreadyShown = true;
            }
        }else{
            setUserVisibleHintCalled = false;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        onViewCreatedCalled = true;
        animationHelper = new ViewAnimator(null);
        Logger.d("this " + this + " savedInstanceState " + savedInstanceState);
        btnContinue = (FontButton) view.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Logger.d("click tutorial next btn");
                    GlobalEventBus.get().post(new NavigationEvent(WorldTourTutorialPageFragment.this, NavigationEvent.NavigationType.NEXT));
                }catch(Exception e){
                    AnalyticsHelper.logCrashlyticsException(e);
                }
            }
        });
        txtView =((FontTextView)view.findViewById(R.id.txtWtTutorialSlide));

        // Covers the case where the page was already visible before its views were created.
        if(!viewsAlreadyShown && onViewCreatedCalled && setUserVisibleHintCalled) {
            fadeInViews(btnContinue, txtView);
            viewsAlreadyShown = true;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d("this " + this + " savedInstanceState " + savedInstanceState);
    }

    /**
     * Timeline: wait 300 ms, show the text and pass it to fadeInView with 300, then from that
     * callback wait 1500 ms, show the button and fade it the same way, and from its callback post
     * the finished event. The Handler binds to the calling thread's looper, the main thread in
     * these lifecycle callbacks.
     */
    private void fadeInViews(final FontButton btn, final FontTextView textView) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textView.setVisibility(View.VISIBLE);
                animationHelper.getHelper().fadeInView(textView, 300, new Runnable() {
                    @Override
                    public void run() {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                btn.setVisibility(View.VISIBLE);
                                animationHelper.getHelper().fadeInView(btn, 300, new Runnable() {
                                    @Override
                                    public void run() {
                                        GlobalEventBus.get().post(new TutorialAnimationFinishedEvent(this, true));
                                    }
                                });
                            }


                        }, 1500);
                    }
                });
            }
        }, 300);
    }
}
