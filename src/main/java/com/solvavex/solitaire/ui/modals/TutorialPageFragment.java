/*
 * Shows one tutorial page as a fragment. onCreate reads the page's layout id and an in-game flag
 * from the fragment arguments merged over any saved state. onCreateView inflates that layout.
 * onViewCreated restyles the page's next button and wires it to post a NEXT navigation event on
 * the global event bus, so the page does not move itself. The in-game flag only changes the button
 * label from play to continue.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.events.NavigationEvent;
import com.solvavex.solitaire.ui.views.BaseIconView;

import net.zenvevik.android.utils.Logger;

public class TutorialPageFragment extends Fragment {

	boolean lastActionContinue = false;
	int layoutId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("this " + this + " savedInstanceState " + savedInstanceState);
		// Arguments are folded into the saved state, so both sources are read the same way below.
		// When both hold a key, putAll lets the argument value win. With no saved state, the
		// arguments bundle itself is read.
		if (getArguments() != null) {
			if (savedInstanceState != null) {
				savedInstanceState.putAll(getArguments());
			} else {
				savedInstanceState = getArguments();
			}
		}
		// The containsKey checks leave layoutId and lastActionContinue at their field defaults
		// when a key is absent.
		if (savedInstanceState != null && savedInstanceState.containsKey("layout")) {
			layoutId = savedInstanceState.getInt("layout", layoutId);
		}
		if (savedInstanceState != null && savedInstanceState.containsKey("in_game")) {
			lastActionContinue = savedInstanceState.getBoolean("in_game", false);
			Logger.d("lastActionContinue " + lastActionContinue);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(layoutId, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.d("this " + this + " outState " + outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Logger.d("this " + this + " savedInstanceState " + savedInstanceState);
		// The lookup goes through the btnNext view, so the layout must contain btnNext. Its label
		// and icon children are optional, hence the null checks.
		TextView txtPlay = (TextView) view.findViewById(R.id.btnNext).findViewById(R.id.txtButtonName);
		if (txtPlay != null) {
			txtPlay.setText(R.string.button_play);
		}
		BaseIconView iconNext = (BaseIconView) view.findViewById(R.id.btnNext).findViewById(R.id.iconButton);
		if (iconNext != null) {
			iconNext.setImageResources(R.drawable.btn_main_menu_play, R.drawable.icon_main_menu_play_big_pressed);
			iconNext.setIconBackgroundColorResId(R.color.main_menu_btn_play_background);
			iconNext.setMultiplyColorResId(R.color.main_menu_btn_play_background);
			iconNext.setFillColorResId(R.color.main_menu_btns_background);
		}
		// A click hands navigation to whoever listens on the bus, passing this fragment as the
		// source. Any exception thrown while posting is reported to crash logging instead of
		// reaching the click handler's caller.
		view.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Crashlytics.log("click tutorial next");
				try {
					GlobalEventBus.get().post(new NavigationEvent(TutorialPageFragment.this, NavigationEvent.NavigationType.NEXT));
				} catch (Exception e) {
					AnalyticsHelper.logCrashlyticsException(e);
				}
			}
		});
		// This runs after the play label is set, so the continue label replaces it when the page
		// was opened in game.
		if (lastActionContinue && txtPlay != null) {
			txtPlay.setText(R.string.invite_friends_continue);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.d("this " + this + " savedInstanceState " + savedInstanceState);
	}
}
