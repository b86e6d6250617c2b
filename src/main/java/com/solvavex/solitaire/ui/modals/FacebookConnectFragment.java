/*
 * Shows a connecting screen that starts a Facebook login as soon as its view exists, and whose
 * continue and close buttons leave it through onBackPressed. facebookLogin posts a
 * UserDetailsPending event before the login starts. It posts another when the login ends, on
 * success and on a failure that arrives while the fragment is attached, so subscribers can bracket
 * the pending period. On success it settles any pending free magic claim and then notifies
 * extraListener; subclasses replace that listener through setListener. On failure it shows the
 * error state and sets allowBack.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.events.UserDetailsPending;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.social.facebook.FacebookHelper;

public class FacebookConnectFragment extends AnalyticsFragment {
    /**
     * Becomes true once a failed login has been handled, either in showError or when the failure
     * arrives after the fragment has detached.
     */
    private boolean allowBack = false;
    /**
     * Default follow-up to a successful login: it closes the screen if the fragment is still
     * attached. The field is read when the callback fires, so a listener passed to setListener
     * applies to any callback that arrives after it is set.
     */
    FacebookHelper.FacebookConnectListener extraListener = new FacebookHelper.FacebookConnectListener() {
        @Override
        public void onSuccess() {
            if (getActivity() != null) {
                onBackPressed();
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fb_connect;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The login starts as soon as the view is created, without waiting for a tap.
        facebookLogin();

        findViewById(R.id.btnContinue).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    onBackPressed();
                }
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    onBackPressed();
                }
            }
        });

    }

    protected void setListener(FacebookHelper.FacebookConnectListener listener) {
        this.extraListener = listener;
    }

    public void facebookLogin() {
        GlobalEventBus.get().post(new UserDetailsPending(this, false));

        FacebookHelper.performFacebookLogin(getActivity(), new FacebookHelper.FacebookConnectListener() {
            @Override
            public void onSuccess() {
                // A free magic claim deferred until login is claimed now if MagicHelper still
                // reports it available. Otherwise the pending flag is cleared so the claim is not
                // retried.
                if (getNavManager().getMagicHelper().isFreeMagicPending()) {
                    if (MagicHelper.isFreeMagicAvailable(getActivity())) {
                        getNavManager().getMagicHelper().claimFreeMagic();
                    } else {
                        getNavManager().getMagicHelper().setPendingFreeMagic(false);
                    }
                }
                if (extraListener != null) {
                    extraListener.onSuccess();
                }
                // Posted with true only after the listener has run, closing the pending period
                // opened at the start of facebookLogin.
                GlobalEventBus.get().post(new UserDetailsPending(FacebookConnectFragment.this, true));
            }

            @Override
            public void onFailed(boolean cancel) {
                // When the fragment is detached, no UI or listener is touched and no completion
                // event is posted; only allowBack is set.
                if (getActivity() == null) {
                    allowBack = true;
                } else {
                    showError();
                    if (extraListener != null) {
                        extraListener.onFailed(cancel);
                    }
                    GlobalEventBus.get().post(new UserDetailsPending(FacebookConnectFragment.this, true));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Updates the status text with the error strings and hides the loading image. The view updates
     * are skipped when the view is gone, but allowBack is still set.
     */
    public void showError() {
        if (getView() != null) {
            findViewById(R.id.txtStatus, TextView.class).setText(R.string.fb_connect_error);
            findViewById(R.id.txtStatus, TextView.class).setText(R.string.fb_connect_error_title);
            findViewById(R.id.imgLoading).setVisibility(View.INVISIBLE);
        }
        allowBack = true;
    }

    @Override
    public String getScreenName() {
        return "Facebook Connect";
    }
}
