/*
 * Fragment whose whole view is the layout resource named by the "layout" argument, with an empty
 * onBegin.
 */
package com.solvavex.solitaire.ui.modals;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvavex.solitaire.ui.BaseFragment;

@SuppressLint("ValidFragment")
public class BasicFragment extends BaseFragment {

    private int layoutResId;

    @Override
    protected void setParams(Bundle args) {
        super.setParams(args);

        // Without a layout key, the id stays 0.
        if (args != null) {
            if (args.containsKey("layout")) {

                this.layoutResId = args.getInt("layout", 0);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated against container for its layout params but not attached, since the fragment
        // framework adds the returned view itself.
        return inflater.inflate(layoutResId, container, false);
    }

    @Override
    protected void onBegin() {

    }

}
