/*
 * Pairs a resource name with an optional ResourceUtils.ResourceType, then resolves the pair to an
 * Android resource id for a given Context.
 */
package com.solvavex.resource;

import android.content.Context;

public class DynamicResource {
    private String name;
    private ResourceUtils.ResourceType resourceType;

    private DynamicResource(String name,ResourceUtils.ResourceType resourceType) {
        this.name = name;
        this.resourceType = resourceType;
    }

    public int getResourceIdentifier(Context context){
        // Returns 0 when either part is null, the same value getIdentifier gives when nothing
        // matches.
        return (resourceType != null && name != null) ? ResourceUtils.getResource(context, name, resourceType.name()) : 0;
    }
    public static DynamicResource get(String name, String type){
        DynamicResource res;
        try {
            ResourceUtils.ResourceType t = ResourceUtils.ResourceType.valueOf(type);
            res = new DynamicResource(name, t);
        }catch (IllegalArgumentException e){
            res = new DynamicResource(name, null);
        }
        return res;
    }
}
