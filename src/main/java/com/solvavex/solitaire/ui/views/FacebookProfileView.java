/*
 * Shows a user's avatar image and, when a TextView is attached, the user's name. refresh loads the
 * avatar through UserAvatarHandler at the current profile size when the user is connected to
 * Facebook, and otherwise shows a placeholder drawable and the anonymous player name. Changing the
 * user or the size reloads everything, while attaching a name view only sets its text.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.tourney.avatar.handler.IAvatar;
import com.solvavex.solitaire.tourney.avatar.handler.UserAvatarHandler;

public class FacebookProfileView extends ImageView {

	private User user;
	private TextView txtName;
	private IAvatar.ProfileSize profileSize = IAvatar.ProfileSize.small;

	public FacebookProfileView(Context context) {
		super(context);
		init();
	}

	public FacebookProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FacebookProfileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {
		// Skipped in the layout editor; otherwise starts with a User built from the context.
		if (!isInEditMode()) {
			setUser(new User(getContext()));
		}
	}

	public void setUser(User user) {
		this.user = user;
		refresh();
	}

	public void refresh() {
		// Each call creates a new handler that loads into this view, so repeated calls start
		// repeated loads.
		if (user != null && user.isFacebookConnected()) {
			UserAvatarHandler handler = new UserAvatarHandler(user, getContext(),
					getProfileSize());
			handler.load(this, null);
			setName(user.getName());
		} else {
			setImageResource(R.drawable.drawing_avatar_player_small);
			setName(getResources().getString(R.string.player_name_anonymous));
		}
	}

	/**
	 * Updates only the text, so attaching a name view does not reload the avatar.
	 */
	private void refreshName() {
		if (user != null && user.isFacebookConnected()) {
			setName(user.getName());
		} else {
			setName(getResources().getString(R.string.player_name_anonymous));
		}
	}

	private void setName(String name) {
		// No-op until setNameTextView has supplied a view.
		if (txtName != null) {
			txtName.setText(name);
		}
	}

	public void setNameTextView(TextView txt) {
		txtName = txt;
		refreshName();
	}

	public User getUser() {
		return user;
	}

	public IAvatar.ProfileSize getProfileSize() {
		return profileSize;
	}

	public void setProfileSize(IAvatar.ProfileSize profileSize) {
		this.profileSize = profileSize;
		refresh();
	}

}
