/*
 * A variant of the connect screen, used when inviting friends without a Facebook connection. The
 * connect button starts a login for a user who is not connected, and closes the screen once friend
 * permissions are present. facebookLogin installs a listener that routes success into
 * onLoginStatusChanged. That method requests the friends permissions once per login attempt, shows
 * the login controls again if they are still missing, and otherwise closes the screen. onResume
 * repeats the check for a connected user, so a permission result is picked up on the next resume.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.social.facebook.FacebookHelper;
import com.solvavex.solitaire.social.facebook.FacebookInviteFriends;

import java.util.HashSet;

import net.zenvevik.android.utils.Logger;

public class InviteFriendsDisconnectedFragment extends FacebookConnectFragment {
    /**
     * Reset by each facebookLogin and set once the permission request is made. A second check that
     * still finds permissions missing then shows the login controls instead of asking again.
     */
    private boolean  permissionRequested = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_invite_friends_disconnected;
    }

    @Override
    public String getScreenName() {
        return "Invite Friends Disconnected";
    }

    private boolean isFacebookConnected() {
        return getNavManager() == null ? false : getNavManager().getAppUser().isFacebookConnected();
    }

    private boolean hasPermissions() {
        // Returns false without a nav manager or a current access token; otherwise it checks for
        // the friends permission set.
        return getNavManager() == null || AccessToken.getCurrentAccessToken() == null ? false : FacebookHelper.hasRequiredPermissions(new HashSet<String>(FacebookInviteFriends.PERMISSIONS_USER_FRIENDS));
    }

    View.OnClickListener onFacebookClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isFacebookConnected()) {
                facebookLogin();
            } else if (!hasPermissions()) {
                throw new RuntimeException("request permisions for friends ");
            } else {
                onBackPressed();
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        findViewById(R.id.btnConnect).setOnClickListener(onFacebookClick);

        findViewById(R.id.btnClose).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Set by the first close in onLoginStatusChanged; later calls close only when app invites can
     * be shown.
     */
    private boolean autoClosedScreen = false;

    private void onLoginStatusChanged() {
        boolean hasPermissions = hasPermissions();
        boolean canshowAppInvites = FacebookInviteFriends.canShowAppInvites(getNavManager());

        Logger.d("hasPermissions " + hasPermissions + " permissionRequested " + permissionRequested + " canshowAppInvites " + canshowAppInvites);
        if (!hasPermissions) {
            if (!permissionRequested) {
                permissionRequested = true;
                FacebookInviteFriends.requestPermissions(getNavManager());
            } else {
                showLogin(true);
            }
        } else if (canshowAppInvites || !autoClosedScreen) {
            autoClosedScreen = true;
            onBackPressed();
        }


    }

    private void showLogin(boolean visible) {

        // Skips the update if the fragment is no longer added or has no view.
        if (isAdded() && getView() != null) {
            if (visible) {
                findViewById(R.id.containerLogin).setVisibility(View.VISIBLE);
                findViewById(R.id.txtMessage2, TextView.class).setText(R.string.invite_disconnected_2);
            } else {
                findViewById(R.id.containerLogin).setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void facebookLogin() {
        // Clears the per-attempt state and hides the login controls before delegating. The
        // listener is set before super.facebookLogin, so a successful login reaches
        // onLoginStatusChanged instead of the parent's default close.
        permissionRequested = false;
        showLogin(false);
        setListener(new FacebookHelper.FacebookConnectListener() {
            @Override
            public void onSuccess() {
                onLoginStatusChanged();
            }
        });
        super.facebookLogin();

    }

    /**
     * Replaces the parent's error display for this layout: the error goes into txtMessage2, and
     * the login controls are shown again so the user can retry. allowBack is left untouched.
     */
    @Override
    public void showError() {
        if (getView() != null) {
            findViewById(R.id.txtMessage2, TextView.class).setText(R.string.fb_connect_error);
            findViewById(R.id.imgLoading).setVisibility(View.INVISIBLE);
            findViewById(R.id.containerLogin).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a connected user is checked, since onLoginStatusChanged deals with permissions
        // after login.
        if (getNavManager().getAppUser().isFacebookConnected()) {
            onLoginStatusChanged();
        }
    }
}
