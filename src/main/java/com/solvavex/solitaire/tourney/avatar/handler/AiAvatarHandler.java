/*
 * Layers asset and file avatar sources for an AI player and delegates to the first one that has an
 * image, falling back to the default drawable.
 */
package com.solvavex.solitaire.tourney.avatar.handler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solvavex.solitaire.models.Player;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

public class AiAvatarHandler extends BaseAvatar
{

    List<IAvatar>         handlers = new ArrayList<IAvatar>();


    /**
     * List order is priority: high-density asset, low-density asset, high-density file,
     * low-density file. The high-density entries are added only on high-density screens.
     */
    public AiAvatarHandler(Player player, Context context, IAvatar.ProfileSize size)
    {
        super(player, context, size);

        if (IAvatar.Density.get(context) == IAvatar.Density.high)
        {
            handlers.add(new AssetAvatar(player, context, size, IAvatar.Density.high));
        }
        handlers.add(new AssetAvatar(player, context, size, IAvatar.Density.low));
        if (IAvatar.Density.get(context) == IAvatar.Density.high)
        {
            handlers.add(new FileAvatar(player, context, size, IAvatar.Density.high));
        }
        handlers.add(new FileAvatar(player, context, size, IAvatar.Density.low));
    }

    public boolean hasAvatar()
    {
        for (IAvatar handler : handlers)
        {
            if (handler.hasAvatar())
            {
                return true;
            }
        }
        return super.hasAvatar();
    }


    @Override
    public Drawable getDrawable()
    {
        // Unlike load, this skips the availability checks and asks the last entry, the low-density
        // FileAvatar. That entry falls back to its bundled asset and then to the default drawable.
        return handlers == null || handlers.size() <= 0 ? super.getDrawable() : handlers.get(handlers.size() -1).getDrawable();
    }

    @Override
    public void load(ImageView imgPlayer, Callback callback)
    {
        // Stops at the first source that has an image, so only one request targets the view.
        for (IAvatar handler : handlers)
        {
            if (handler.hasAvatar())
            {
                handler.load(imgPlayer, callback);
                return;
            }
        }
        super.load(imgPlayer, callback);

    }
}
