package com.solvavex.resource;

import android.content.Context;

public class ResourceUtils {
    public static int getResource(Context context, String name, String resourceType){
        int resourceId = context.getResources().getIdentifier(name, resourceType, context.getPackageName());
        return resourceId;
    }
    public static String getResourceName(Context context, int id){
        String resourceName = context.getResources().getResourceName(id);
        return resourceName;
    }
    public static int getDrawable(Context context, String name){
        return getResource(context,name,"drawable");
    }
    public static int getId(Context context, String id){
        return getResource(context,id,"id");
    }
    public enum ResourceType{
        drawable,
        color,
        dimen,
        id,
        string,
        layout
    }
}
