/*
 * Base for the per-property checks: it holds the value type a property reads and its
 * FeatureProperty, whose name() is the key looked up in a Feature. setProperty must run before
 * name() is used, or property is still null.
 */
package com.solvavex.build;

import android.content.Context;

import com.solvavex.build.custom.Validator;

public abstract class FeatureValidator<T> implements Validator<Context, Feature> {
    private final Class clazz;

    FeatureProperty property;
    FeatureValidator(Class propertyClass) {
        this.clazz = propertyClass;
    }

    public Class getPropertyClass() {
        return clazz;
    }

    public void setProperty(FeatureProperty ft) {
        property = ft;
        property.setValidator(this);
    }

    public String name() {
        return property.name();
    }

    public abstract boolean validate(Context c, Feature feature);
}
