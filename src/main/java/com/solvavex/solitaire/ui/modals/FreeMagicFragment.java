/*
 * Offers free magic in one of two states, chosen in onResume from whether the user is connected to
 * Facebook. A disconnected user sees a connect button that fires the facebook_connect navigation
 * event; a connected user sees the free magic button. Both buttons are hidden in onViewCreated, so
 * neither shows until onResume runs. The check repeats on every resume, so a change in connection
 * state is reflected when the screen comes back. The free magic action opens the magic store when
 * in-app billing is available; otherwise it claims free magic directly and closes.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.navigation.NavDef;

public class FreeMagicFragment extends AnalyticsFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_freemagic;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViewById(R.id.btnFbConnect).setVisibility(View.GONE);
        findViewById(R.id.btnFreeMagic).setVisibility(View.GONE);

        findViewById(R.id.btnFbConnect).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                navigationEvent(NavDef.Event.facebook_connect);
            }
        });

        // findViewById may return null here, so the listener is attached only when the view
        // exists.
        View closeBtn = findViewById(R.id.btnClose);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }


        // Shared by btnFbConnectText and btnFreeMagic. When billing is available, the store is
        // shown and this screen stays open. Otherwise the claim happens here and the screen
        // closes.
        View.OnClickListener onClick = new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getNavManager().getMagicHelper().isIabAvailable()) {
                    getNavManager().showMagicStore(false);
                } else {
                    getNavManager().getMagicHelper().claimFreeMagic();
                    onBackPressed();
                }
            }
        };
        View btnFbConnectText = findViewById(R.id.btnFbConnectText);
        if (btnFbConnectText != null) {
            btnFbConnectText.setOnClickListener(onClick);
        }
        findViewById(R.id.btnFreeMagic).setOnClickListener(onClick);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Connected users see only btnFreeMagic; everyone else sees btnFbConnect plus its optional
        // text view.
        User user = new User(getActivity());
        View btnFbConnectText = findViewById(R.id.btnFbConnectText);
        if (user.isFacebookConnected()) {
            findViewById(R.id.btnFbConnect).setVisibility(View.GONE);
            findViewById(R.id.btnFreeMagic).setVisibility(View.VISIBLE);
            if (btnFbConnectText != null) {
                btnFbConnectText.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.btnFbConnect).setVisibility(View.VISIBLE);
            findViewById(R.id.btnFreeMagic).setVisibility(View.GONE);
            if (btnFbConnectText != null) {
                btnFbConnectText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public String getScreenName() {
        return "Free Magic";
    }
}
