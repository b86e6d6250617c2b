/*
 * Loads the local user's avatar from a remote profile-picture address built from the player's id,
 * sized by profile size and screen density. It always reports an avatar and leaves fetching to
 * Picasso. A placeholder shows while the picture loads, and the launcher icon replaces it if
 * loading fails.
 */
package com.solvavex.solitaire.tourney.avatar.handler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.solvavex.android.util.PicassoHelper;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.models.Player;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Locale;

public class UserAvatarHandler extends BaseAvatar
{

    /**
     * 0 means unset; load then uses the default drawable as the placeholder.
     */
    private int placeHolderResId = 0;

    public UserAvatarHandler(Player player, Context context, ProfileSize size)
    {
        super(player, context, size);
    }

    public void setPlaceholderResId(int placeHolderResId)
    {
        this.placeHolderResId = placeHolderResId;
    }

    public boolean hasAvatar()
    {
       // Reports an avatar without any check. A missing remote picture only shows when load fails
       // and the error drawable appears.
       return true;
    }


    @Override
    public Drawable getDrawable()
    {
        return super.getDrawable();
    }


    @Override
    public void load(ImageView imgPlayer, Callback callback)
    {
        RequestCreator creator = Picasso.with(getContext()).load(getUri());

        if(placeHolderResId != 0) creator = creator.placeholder(placeHolderResId) ;
        else creator = creator.placeholder(getDrawable());

        // A failed download shows the launcher icon, not the default avatar.
        creator = creator.error(imgPlayer.getContext().getResources().getDrawable(R.drawable.ic_launcher));

        PicassoHelper.load(creator, Config.enabled(FeatureDef.FT_GUI_ROUNDED_AVATAR), imgPlayer, callback);
    }

    private Uri getUri()
    {
        // Large requests 500 or 250 pixels and every other size 130 or 60, depending on screen
        // density.
        return size == ProfileSize.large ? getLargeUri(getContext(), player.getFacebookId()) : getSmallUri(getContext(), player.getFacebookId());
    }


    private Uri getSmallUri(Context context, String userId)
    {
        Uri uri;
        // Uses the same threshold as Density.get, e.g. density 2.0 requests 130 by 130 and density
        // 1.5 requests 60 by 60.
        if (context.getResources().getDisplayMetrics().density > IAvatar.Density.MIN_DENSITY_HIGH)
        {
            uri = Uri.parse(String.format(Locale.US, "https://graph.facebook.com/%s/picture?width=%d&height=%d", userId, 130, 130));
        }
        else
        {

            uri = Uri.parse(String.format(Locale.US, "https://graph.facebook.com/%s/picture?width=%d&height=%d", userId, 60, 60));
        }
        return uri;
    }

    private Uri getLargeUri(Context context, String userId)
    {
        Uri uri;
        if (context.getResources().getDisplayMetrics().density > Density.MIN_DENSITY_HIGH)
        {
            uri = Uri.parse(String.format(Locale.US, "https://graph.facebook.com/%s/picture?width=%d&height=%d", userId, 500, 500));
        }
        else
        {
            uri = Uri.parse(String.format(Locale.US, "https://graph.facebook.com/%s/picture?width=%d&height=%d", userId, 250, 250));

        }
        return uri;
    }
}
