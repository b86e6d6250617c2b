/*
 * Holds four string settings (view id, resource name, resource type, attribute type) that describe
 * one attribute, built either from a string map or from explicit arguments. The setters return the
 * same instance so the static get factories can chain them, and the K_ constants are the keys the
 * map-based factory reads. Any field left unset stays null.
 */
package com.solvavex.build.custom;

import com.solvavex.resource.Injector;
import com.solvavex.resource.ResourceUtils;

import java.util.Map;

public class AttributeParams {
    public static final String K_VIEW_ID = "viewId";
    public static final String K_RESOURCE_NAME = "resourceName";
    public static final String K_RESOURCE_TYPE = "resourceType";
    public static final String K_ATTRIBUTE_TYPE = "attributeType";

    String viewId;
    String resourceName;
    String resourceType;
    String attributeType;

    public AttributeParams setViewId(String viewId) {
        this.viewId = viewId;
        return this;
    }

    public AttributeParams setResourceName(String resourceName) {
        this.resourceName = resourceName;
        return this;
    }

    public AttributeParams setResourceType(String resourceType) {
        this.resourceType = resourceType;
        return this;
    }

    public AttributeParams setAttributeType(String attributeType) {
        this.attributeType = attributeType;
        return this;
    }

    public String getViewId() {
        return viewId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getAttributeType() {
        return attributeType;
    }

    /**
     * Copies only the keys present in the map, so a missing key leaves that field null, and a key
     * present with a null value also gives null. Extra keys are ignored, and a null map throws
     * NullPointerException at the first containsKey call.
     */
    public static AttributeParams get(Map<String,String> map){
        AttributeParams params = new AttributeParams();
        if(map.containsKey(K_ATTRIBUTE_TYPE)){
            params.setAttributeType(map.get(K_ATTRIBUTE_TYPE));
        }
        if(map.containsKey(K_RESOURCE_NAME)){
            params.setResourceName(map.get(K_RESOURCE_NAME));
        }
        if(map.containsKey(K_RESOURCE_TYPE)){
            params.setResourceType(map.get(K_RESOURCE_TYPE));
        }
        if(map.containsKey(K_VIEW_ID)){
            params.setViewId(map.get(K_VIEW_ID));
        }
        return params;
    }

    /**
     * Stores each enum by name(), so the result matches what the String overload gives for the
     * same constant names. A null resType or attType throws NullPointerException, while null
     * viewId or resourceName are simply kept.
     */
    public static AttributeParams get(String viewId, String resourceName, ResourceUtils.ResourceType resType, Injector.AttributeType attType){
        return new AttributeParams().setViewId(viewId).setResourceName(resourceName).setResourceType(resType.name()).setAttributeType(attType.name());
    }

    public static AttributeParams get(String viewId, String resourceName, String resType, String attType){
        return new AttributeParams().setViewId(viewId).setResourceName(resourceName).setResourceType(resType).setAttributeType(attType);
    }
}
