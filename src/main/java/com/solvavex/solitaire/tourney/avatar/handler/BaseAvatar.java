/*
 * Provides the fallback avatar behaviour shared by all sources: a bundled default picture chosen
 * by player type and profile size, plus the asset directory naming the subclasses use. Subclasses
 * override hasAvatar, getDrawable and load, and call back here when their own image is missing.
 */
package com.solvavex.solitaire.tourney.avatar.handler;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solvavex.bitmap.util.RoundedAvatarDrawable;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;
import com.squareup.picasso.Callback;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class BaseAvatar implements IAvatar
{

    public static final int DEFAULT_AVATAR_PLAYER_LARGE     = R.drawable.drawing_avatar_player;
    public static final int DEFAULT_AVATAR_PLAYER_SMALL     = R.drawable.avatar_orange;
    public static final int DEFAULT_AVATAR_OPPONENT_LARGE   = R.drawable.drawing_avatar_opponent;
    public static final int DEFAULT_AVATAR_OPPONENT_SMALL   = R.drawable.avatar_blue;

    /**
     * Held through a WeakReference, so getContext returns null once the context has been
     * garbage-collected.
     */
    private WeakReference<Context> mContext;
    protected Player player;

    /**
     * Package-visible and changeable through setSize. FileAvatar switches it so it can write both
     * sizes of one image.
     */
    ProfileSize            size;

    public ProfileSize getSize()
    {
        return size;
    }

    public void setSize(ProfileSize size)
    {
        this.size = size;
    }


    public BaseAvatar(Player player, Context context, ProfileSize size)
    {
        this.mContext = new WeakReference<Context>(context);
        this.player = player;
        this.size = size;

    }

    protected Context getContext()
    {
        return mContext.get();
    }

    public boolean hasAvatar()
    {
        // The base class has no image of its own, so it reports none.
        return false;
    }


    public Drawable getDrawable()
    {
        return getDefaultDrawable();
    }

    public Player getPlayer()
    {
        return player;
    }

    public Drawable getDefaultDrawable()
    {
        int resId;
        // The local user gets the player artwork and everyone else the opponent artwork. Any size
        // other than large uses the small artwork.
        if (player instanceof User)
        {
            resId = size == ProfileSize.large ? DEFAULT_AVATAR_PLAYER_LARGE : DEFAULT_AVATAR_PLAYER_SMALL;
        }
        else
        {
            resId = size == ProfileSize.large ? DEFAULT_AVATAR_OPPONENT_LARGE : DEFAULT_AVATAR_OPPONENT_SMALL;
        }
        // With the rounded-avatar feature on, the resource is decoded to a bitmap and wrapped in
        // RoundedAvatarDrawable; otherwise the plain resource drawable is returned.
        return Config.enabled(FeatureDef.FT_GUI_ROUNDED_AVATAR) ? new RoundedAvatarDrawable(BitmapFactory.decodeResource(getContext().getResources(), resId)) : getContext().getResources().getDrawable(resId);
    }

    @Override
    public void load(ImageView imgPlayer, Callback callback)
    {
        // Sets the image synchronously from getDrawable.
        imgPlayer.setImageDrawable(getDrawable());
    }


    public static String getDirName(Density density, ProfileSize size)
    {
        String name = BASE_DIR;

        String suffix;
        switch (size)
        {
            case large:
                // For example, large at high density gives "avatar_500" and small at low density
                // gives "avatar_60".
                suffix = density == Density.high ? SUFFIX_500 : SUFFIX_250;
                name = String.format(Locale.US, "%s%s", name, suffix);
                break;
            case small:
                suffix = density == Density.high ? SUFFIX_130 : SUFFIX_60;
                name = String.format(Locale.US, "%s%s", name, suffix);
                break;
        }

        return name;

    }


}
