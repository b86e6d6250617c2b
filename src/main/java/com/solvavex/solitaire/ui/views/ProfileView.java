/*
 * Builds its three children in code: an outline image, the avatar image and a flag, with the
 * outline and flag placed by RelativeLayout rules against the avatar's id. setProfileOutline swaps
 * the outline drawable and pads the avatar so the outline shows around it, and setCountry loads a
 * flag drawable by name. In edit mode only a background color is set and no children exist.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solvavex.android.util.Utils;
import com.solvavex.bitmap.util.RoundedAvatarDrawable;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ui.RoundBitmapProvider;

import java.util.Locale;

import net.zenvevik.android.utils.Logger;

/**
 * Profile avatar with an optional outline overlay and a country flag.
 */
public class ProfileView extends LayedoutRelativeLayout {

	/**
	 * Using image source - defines the avatar of a player / none or many
	 * overlays can be used.
	 */
	ImageView mProfileImage;

	/**
	 * draws the profile outline above the mProfileImage
	 */
	ImageView mProfileOutline;

	ImageView mFlagImage;

	public ProfileView(Context context) {
		super(context);
		init(context);
	}

	public ProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ProfileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
    private void init(Context context) {
        init(context, null);
    }


	private void init(Context context, AttributeSet attributeSet) {
		
		if (isInEditMode()) {
			// for layout editor purpose
			setBackgroundColor(context.getResources().getColor(
					R.color.main_menu_cooldown_yellow_bg));
			return;
		}
		
		
		int src_resource = 0;
		if(attributeSet != null) {
			// Reads android:src directly from the XML attributes; 0 when absent, in which case no
			// image is set.
			src_resource = attributeSet.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);	
		}
		
		
		// Added before the avatar, so it is drawn beneath it and shows only in the padding that
		// setProfileOutline adds.
		mProfileOutline = new ImageView(context);
		LayoutParams rlpOutline = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mProfileOutline.setVisibility(View.GONE);
		mProfileOutline.setId(R.id.imgProfileOutline);
		// These rules name the avatar's id before that view is added; RelativeLayout resolves them
		// by id when it lays out its children.
		rlpOutline.addRule(ALIGN_BOTTOM, R.id.imgProfileImage);
		rlpOutline.addRule(ALIGN_TOP, R.id.imgProfileImage);
		rlpOutline.addRule(ALIGN_LEFT, R.id.imgProfileImage);
		rlpOutline.addRule(ALIGN_RIGHT, R.id.imgProfileImage);
		addView(mProfileOutline, rlpOutline);
		
		if (Utils.isLandscape(context)) {
			mProfileImage = new HeightImageView(context);
		}
		else {
			mProfileImage = new WidthImageView(context);
		}
		mProfileImage.setId(R.id.imgProfileImage);
		LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rlp.addRule(CENTER_IN_PARENT);
		if (src_resource != 0)
			mProfileImage.setImageResource(src_resource);
		addView(mProfileImage, rlp);

		int padding = 0;
		int height = getResources().getDimensionPixelSize(R.dimen.height_flag);
		int width = getResources().getDimensionPixelSize(R.dimen.width_flag);
		mFlagImage = new ImageView(context);
		mFlagImage.setImageDrawable(getResources().getDrawable(
				R.drawable.holder_flag));
		mFlagImage.setPadding(padding, padding, padding, padding);
		// flag sits in the bottom right corner of the profile image
		LayoutParams rlpFlag = new LayoutParams(width, height);
		rlpFlag.addRule(ALIGN_BOTTOM, R.id.imgProfileImage);
		rlpFlag.addRule(ALIGN_RIGHT, R.id.imgProfileImage);
		// Hidden but still taking its space, and showing holder_flag until setCountry finds a
		// flag.
		mFlagImage.setVisibility(View.INVISIBLE);
		addView(mFlagImage, rlpFlag);
	}

	public void setCountry(int countryCode) {
		if (!Config.enabled(FeatureDef.FT_GUI_TOURNEY_TREE_FLAG)) {
			Logger.d("flags are disabled in tourney tree");
			return;
		}

		// Country code 49 gives the drawable name flag_49; Locale.US keeps the digits in Latin
		// form.
		String format = String.format(Locale.US, "flag_%d", countryCode);
		int countryFlagResourceId = getResources().getIdentifier(format,
				"drawable", getContext().getPackageName());
		// getIdentifier returns 0 when no such drawable exists, which leaves the flag as it was.
		if (countryFlagResourceId != 0) {
			mFlagImage.setImageDrawable(new RoundedAvatarDrawable(
					RoundBitmapProvider.get().getSquareResourceDecodedBitmap(
							getResources(), countryFlagResourceId)));
			mFlagImage.setVisibility(View.VISIBLE);
		}
	}

	public void setProfileOutline(boolean visible) {
		setProfileOutline(visible, false);
	}

	/**
	 * Shows or hides the outline over the profile image; the outline differs
	 * for the player and the opponent.
	 * 
	 * @param visible
	 */
	public void setProfileOutline(boolean visible, boolean isUser) {

		// Both are null when init stopped early in edit mode.
		if (mProfileImage == null || mProfileOutline == null)
			return;

		int padding = getResources().getDimensionPixelSize(
				R.dimen.padding_profile_image);
		if (visible) {
			if (isUser)
				mProfileOutline.setImageResource(R.drawable.bg_profile_player);
			else
				mProfileOutline
						.setImageResource(R.drawable.bg_profile_opponent);
			mProfileOutline.setVisibility(View.VISIBLE);
		} else {
			// Without the outline the avatar fills the whole area.
			padding = 0;
			mProfileOutline.setVisibility(View.GONE);
		}
		mProfileImage.setPadding(padding, padding, padding, padding);
	}

	public ImageView getImageView() {
		return mProfileImage;
	}
}
