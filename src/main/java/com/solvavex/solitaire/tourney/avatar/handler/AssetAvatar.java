/*
 * Reads a player's avatar from the app's bundled assets, at a size chosen by profile size and
 * screen density. The path is the getDirName directory plus the player's id and ".jpg". hasAvatar
 * probes that path, getDrawable decodes it, and load hands the file from getAvatarFile to Picasso.
 */
package com.solvavex.solitaire.tourney.avatar.handler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solvavex.android.util.FileUtil;
import com.solvavex.android.util.PicassoHelper;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.models.Player;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import net.zenvevik.android.utils.Logger;

public class AssetAvatar extends BaseAvatar
{
    private Density density;

    public AssetAvatar(Player player, Context context, ProfileSize size, Density density)
    {
        super(player, context, size);
        this.density = density;
    }

    public boolean hasAvatar()
    {
        InputStream is;
        String path = getImagePath();
        boolean has = false;
        try
        {
            // Opening the asset is the existence test: an IOException means there is no such asset
            // and leaves has false.
            is= getContext().getAssets().open(path);
            is.close();
            has = true;
        }
        catch (IOException e)
        {
            Logger.d(path +" -> avatar does not exist ");
        }
        return has;
    }

    protected String getImagePath()
    {
        // For example, low density, large size and id 42 give "avatar_250/42.jpg".
        String path = String.format(Locale.US, "%s/%s.jpg", getDirName(density, size), player.getFacebookId());
        return path;
    }

    protected File getAvatarFile()
    {
        // load reads from this. FileAvatar overrides it, so there the same relative path is loaded
        // from internal storage instead.
        return new File(FileUtil.getAssetUri(getImagePath()).getPath());
    }

    @Override
    public Drawable getDrawable()
    {

        InputStream is;
        String path = getImagePath();

        Drawable drawable = null;
        try
        {
            is= getContext().getAssets().open(path);
            drawable = Drawable.createFromStream(is, null);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // If the asset cannot be opened, this falls back to the player's default drawable.
            drawable = super.getDrawable();
        }
        return drawable;
    }

    @Override
    public void load(ImageView imgPlayer, Callback callback)
    {
        // The default drawable shows while Picasso loads. The rounded-avatar feature flag is
        // passed on to PicassoHelper.
        RequestCreator creator = Picasso.with(getContext()).load(getAvatarFile()).placeholder(getDefaultDrawable());
        PicassoHelper.load(creator, Config.enabled(FeatureDef.FT_GUI_ROUNDED_AVATAR),  imgPlayer, callback);
    }

    public Density getDensity()
    {
        return density;
    }

    public int getImageWidth()
    {
        // Pixel width matching getDirName's suffixes: at low density 60 for small and 250 for
        // large, at high density 130 and 500. FileAvatar passes this as the resize target.
        int size = 60;
        switch (density)
        {
            case low:
                size = getSize() == ProfileSize.small ? 60 : 250;
                break;
            case high:
                size = getSize() == ProfileSize.small ? 130 : 500;
                break;
        }

        return size;
    }

}
