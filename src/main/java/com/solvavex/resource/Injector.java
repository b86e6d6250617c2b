/*
 * Applies resource overrides to views in a layout. applyAll keeps only the ConditionalParams whose
 * condition holds for the NavigationContext. apply parses the attribute type and builds a
 * DynamicResource. getMutator picks the Mutator that makes the change on the view tree.
 */
package com.solvavex.resource;

import android.view.View;

import com.solvavex.build.custom.AttributeParams;
import com.solvavex.build.custom.ConditionalParams;
import com.solvavex.build.custom.NavigationContext;
import com.solvavex.resource.mutator.BackgroundMutator;
import com.solvavex.resource.mutator.Mutator;

import java.util.List;

import net.zenvevik.android.utils.Logger;

public class Injector {

    /**
     * Constant names must match the attrType strings given to apply exactly, because they are
     * parsed with valueOf.
     */
    public enum AttributeType{
        background
    }

    public static void applyAll(List<ConditionalParams> params, NavigationContext ctx,View root ){
        for (ConditionalParams it : params){
            // Each condition is checked with the context and a null second argument; entries that
            // fail are skipped, and apply's result is ignored.
            if (it.getCondition().validate(ctx,null)){
                AttributeParams p = it.getParams();
                apply(root, p.getViewId(), p.getResourceName(), p.getResourceType(), p.getAttributeType());
            }
        }
    }

    public static boolean apply(View root, String viewId, String resourceName, String resourceType, String attrType){
        boolean applied = false;
        AttributeType t;
        try {
             t = AttributeType.valueOf(attrType);
        }catch (IllegalArgumentException e){
            Logger.d("invalid attribute type " + attrType);
            return applied;
        }
        DynamicResource dr = DynamicResource.get(resourceName, resourceType);
        Mutator m = getMutator(t, viewId, dr);
        if (m != null) {
            applied = m.apply(root);
        }else{
            Logger.d("Mutator for " + t + " not supported ");
        }
        return applied;
    }

    /**
     * Returns null for any type that has no case here, which apply logs as unsupported.
     */
    public static Mutator getMutator(AttributeType attrType,String name,  DynamicResource res){
        Mutator mutator = null;
        switch (attrType){
            case background:
                mutator = new BackgroundMutator(name, res);
                break;
        }

        return mutator;
    }
}
