/*
 * Base for a change to one view, found by its id name under a root view. apply resolves the target
 * and the resource, and subclasses only perform the change in applyResource.
 */
package com.solvavex.resource.mutator;

import android.content.Context;
import android.view.View;

import com.solvavex.resource.DynamicResource;
import com.solvavex.resource.ResourceUtils;

import net.zenvevik.android.utils.Logger;

public abstract class Mutator {
    private String viewId;
    DynamicResource res;

    public Mutator(String viewId, DynamicResource dr) {
        this.viewId = viewId;
        this.res = dr;
    }
    /**
     * Returns true only when the id name resolves, the view exists under root and the resource id
     * is nonzero; a null root gives false.
     */
    public boolean apply(View root){
        boolean applied = false;
        if (root != null){
            Context context = root.getContext();
            int targetId = ResourceUtils.getId(context, viewId);
            if (targetId == 0){
                Logger.d("target id not found for name " + viewId);
            }else{
                View target = root.findViewById(targetId);
                if (target == null){
                    Logger.d("target view not found for name " + viewId);
                }else{
                    // A zero resource id leaves the view unchanged without logging, unlike the
                    // target lookup failures.
                    int resId = res.getResourceIdentifier(context);
                    if (resId != 0) {
                        applyResource(target, resId);
                        applied = true;
                    }
                }
            }
        }
        return applied;
    }

    protected abstract void applyResource(View target, int resourceIdentifier);

}
