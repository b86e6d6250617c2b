/*
 * Picks the avatar source for a player: the remote picture handler for a User, the layered
 * asset-and-file handler for anyone else.
 */
package com.solvavex.solitaire.tourney.avatar;

import android.content.Context;

import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.tourney.avatar.handler.AiAvatarHandler;
import com.solvavex.solitaire.tourney.avatar.handler.IAvatar;
import com.solvavex.solitaire.tourney.avatar.handler.UserAvatarHandler;

public class AvatarHelper
{
    public static IAvatar getHandler(Player player, Context context, IAvatar.ProfileSize size)
    {
        // Any Player that is not a User, including null, goes to the AI handler.
        if (player instanceof User)
        {
            return new UserAvatarHandler(player, context, size);
        }
        else
        {
            return new AiAvatarHandler(player, context, size);
        }
    }
}
