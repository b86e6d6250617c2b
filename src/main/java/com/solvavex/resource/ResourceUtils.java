/*
 * Looks up resources by name in the app's own package, with shortcuts for drawables and view ids.
 */
package com.solvavex.resource;

import android.content.Context;

public class ResourceUtils {
    public static int getResource(Context context, String name, String resourceType){
        // getIdentifier returns 0 when no resource has that name and type, and callers treat 0 as
        // not found.
        return context.getResources().getIdentifier(name, resourceType, context.getPackageName());
    }
    public static String getResourceName(Context context, int id){
        return context.getResources().getResourceName(id);
    }
    public static int getDrawable(Context context, String name){
        return getResource(context,name,"drawable");
    }
    public static int getId(Context context, String id){
        return getResource(context,id,"id");
    }
    /**
     * Constant names double as the type strings handed to getIdentifier through name().
     */
    public enum ResourceType{
        drawable,
        color,
        dimen,
        id,
        string,
        layout
    }
}
