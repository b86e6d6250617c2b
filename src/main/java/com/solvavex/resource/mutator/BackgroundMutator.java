/*
 * Mutator that sets the found view's background to the resolved resource id; Injector uses it for
 * the background attribute type.
 */
package com.solvavex.resource.mutator;

import android.view.View;

import com.solvavex.resource.DynamicResource;

public class BackgroundMutator extends Mutator {
    public BackgroundMutator(String viewId, DynamicResource dr) {
        super(viewId, dr);
    }

    @Override
    protected void applyResource(View target, int resourceIdentifier) {
        target.setBackgroundResource(resourceIdentifier);
    }


}
