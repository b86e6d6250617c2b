/*
 * Stores and reads a player's avatar in the app's internal avatars directory, reusing
 * AssetAvatar's relative path so folder and file names match. processNewAvatarImage writes a new
 * picture there in both profile sizes. hasAvatar, getDrawable and the inherited load then read
 * that file.
 */
package com.solvavex.solitaire.tourney.avatar.handler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.solvavex.android.util.BitmapUtils;
import com.solvavex.android.util.FileUtil;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.models.Player;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.zenvevik.android.utils.Logger;

public class FileAvatar extends AssetAvatar
{

    public FileAvatar(Player player, Context context, IAvatar.ProfileSize size, Density density)
    {
        super(player, context, size, density);
    }

    public FileAvatar(Player player, Context context, ProfileSize size)
    {
        // Takes density from the current screen; a null context gives low.
        super(player, context, size, Density.get(context));
    }

    @Override
    public boolean hasAvatar()
    {
        File avatarFile = getAvatarFile();
        return avatarFile != null && avatarFile.exists();
    }

    @Override
    public Drawable getDrawable()
    {
        File f = getAvatarFile();
        // A missing file falls through to AssetAvatar.getDrawable, so the bundled asset or the
        // default drawable is used instead.
        return f != null && f.exists() ? Drawable.createFromPath(Uri.parse(f.getAbsolutePath()).getPath()) : super.getDrawable();
    }


    @Override
    public File getAvatarFile()
    {
        File avatarFile = null;
        // Returns null while the context is gone or the avatars directory is unavailable.
        // hasAvatar and getDrawable check for that null.
        if (getContext() != null)
        {
            File avatarsDir = FileUtil.getInternalDirAvatars(getContext());
            if (avatarsDir != null)
            {
                 avatarFile = new File(avatarsDir, getImagePath());
            }
        }
        return avatarFile;
    }




    public boolean processNewAvatarImage(File src)
    {
        boolean created = false;

        // Switches to large so getAvatarFile resolves the large-size path before copying.
        setSize(IAvatar.ProfileSize.large);
        File target = getAvatarFile();
        Logger.d("copy file " + src + " to " + target);
        if (target != null)
        {
            if (!target.exists())
            {
                // Creates the size directory only when the file is new; an existing file is
                // overwritten by the copy.
                target.getParentFile().mkdirs();
            }
            try
            {
                FileUtil.copy(new FileInputStream(src), new FileOutputStream(target));
            }
            catch (FileNotFoundException ex)
            {
                AnalyticsHelper.logCrashlyticsException(ex);
                return false;
            }
            catch (IOException ex)
            {
                AnalyticsHelper.logCrashlyticsException(ex);
                return false;
            }

            // Switching to small changes both the target path and getImageWidth, and the handler
            // stays small afterwards.
            setSize(IAvatar.ProfileSize.small);
            File smallTarget = getAvatarFile();

            Logger.d("small "+smallTarget.getAbsolutePath());

            if (!smallTarget.exists())
            {
                smallTarget.getParentFile().mkdirs();
            }

            // For example, at high density the copy in avatar_500 is resized to 130 by 130 into
            // avatar_130. The result of saveResized is returned.
            created = BitmapUtils.saveResized(target, smallTarget, getImageWidth(), getImageWidth());
        }
        return created;
    }
}
