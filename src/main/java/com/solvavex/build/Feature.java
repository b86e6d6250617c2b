/*
 * Represents one named switch: an on/off flag plus a map of named properties that FeatureProperty
 * validators check against a Context. Config stores these by name. validate combines the flag with
 * every property check, isAvailable combines it with the minInstallVersion property, and make
 * builds a Feature from a JSON object, reading each known property with the type its validator
 * declares. Property keys are FeatureProperty names, so the string and enum overloads of get and
 * set address the same entries.
 */
package com.solvavex.build;

import android.content.Context;

import com.google.gson.internal.Primitives;
import com.solvavex.solitaire.analytics.AnalyticsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Feature {
  protected boolean enable;
  protected String feature;

  /**
   * Keyed by property name; a missing key reads as null through get.
   */
  private Map<String, Object> propertyMap = new HashMap<>();

  /**
   * installVersion is autoboxed to an Integer under minInstallVersion, which is the type
   * isAvailable reads back.
   */
  public Feature(String feature, int installVersion, boolean enable) {
    this.feature = feature;
    this.set(FeatureProperty.minInstallVersion.name(), installVersion);
    this.enable = enable;
  }

  public Feature(String feature, boolean enable) {
    this.feature = feature;
    this.enable = enable;
  }

  public Feature(FeatureDef featureDef, int installVersion, boolean enable) {
    this(featureDef.get(), installVersion, enable);
  }

  public Feature(FeatureDef featureDef, boolean enable) {
    this(featureDef.get(), enable);
  }

  protected String getName() {
    return feature;
  }

  protected void setName(String n) {
    feature = n;
  }

  public boolean isEnabled() {
    return enable;
  }

  /**
   * The flag is checked first, so a disabled feature never runs its property validators.
   */
  public boolean validate(Context context) {
      return this.isEnabled() && validateProperties(context);
  }

  /**
   * Every FeatureProperty is asked, not just those present in the map, so each validator decides
   * what an absent property means. The first false stops the loop, and any exception is logged and
   * counted as a failure.
   */
  private boolean validateProperties(Context context) {
      try {
          for (FeatureProperty property: FeatureProperty.values()) {
              if (!property.validate(context, this)) {
                  return false;
              }
          }
      } catch (Exception e) {
          AnalyticsHelper.logCrashlyticsException(e);
          return false;
      }

      return true;
  }

  private boolean validatePayingStatus(Context context) {
      return FeatureProperty.payingStatus.validate(context, this);
  }

    private boolean validateMinVersion(Context context) {
        return FeatureProperty.minVersion.validate(context, this);
    }

    private boolean validateMaxVersion(Context context) {
        return FeatureProperty.maxVersion.validate(context, this);
    }

    /**
     * start and end receive a null Context.
     */
    private boolean validateTimeFrame() {
        return FeatureProperty.start.validate(null, this) &&
                FeatureProperty.end.validate(null, this);
    }

    private boolean validateTimeSpent(Context context) {
        return FeatureProperty.minTimeSpent.validate(context, this) &&
                FeatureProperty.maxTimeSpent.validate(context, this);
    }

    protected void setEnable(boolean isEnabled) {
        enable = isEnabled;
    }

    /**
     * With minInstallVersion 16, this gives false for 15 and true for 16. If the stored value is
     * not an Integer, the cast in get throws ClassCastException.
     */
    public boolean isAvailable(int installVersion) {
        Integer minInstallVersion = get(FeatureProperty.minInstallVersion, Integer.class);
        return this.isEnabled() && (minInstallVersion == null || installVersion >= minInstallVersion);
    }

    /**
     * Primitives.wrap turns int.class into Integer.class, so a primitive type can be passed; a
     * stored value of another type throws ClassCastException.
     */
    public <T> T get(String key, Class<T> valueType) {
        Object object = propertyMap.get(key);

        if (object == null) {
            return null;
        } else {
            return Primitives.wrap(valueType).cast(object);
        }
    }

    /**
     * Class.cast passes null through, so a missing property yields null here too.
     */
    public <T> T get(FeatureProperty key, Class<T> valueType) {
        return Primitives.wrap(valueType).cast(propertyMap.get(key.name()));
    }

    /**
     * Returns this so calls chain; an existing key is overwritten.
     */
    public Feature set(String key, Object value) {
        propertyMap.put(key, value);
        return this;
    }

    public Feature set(FeatureProperty key, Object value) {
        propertyMap.put(key.name(), value);
        return this;
    }

    /**
     * For name n, enabled, with minInstallVersion 16, this gives n:true , {minInstallVersion=16}.
     */
    @Override
  public String toString() {
        return feature + ":" + enable + " , " + propertyMap.toString();
  }




  /**
   * Returns null when json is null, lacks "enable" or "feature", or a JSONException is thrown
   * while reading; other exceptions are not caught here.
   */
  public static Feature make(JSONObject json) {
    if (json == null) {
      return null;
    }

    if (!json.has("enable") || !json.has("feature")) {
      return null;
    }

    Feature feature = null;

    try {
      String name = json.getString("feature");
      boolean enable = json.getBoolean("enable");
      feature = new Feature(name, enable);

      FeatureValidator validator;
      Class<?> fieldClass;

      // Each property present in the JSON is read with the getter that matches its validator's
      // declared class, so values keep the type the validators and isAvailable cast to. An
      // unlisted class keeps the raw JSON value.
      for (FeatureProperty property: FeatureProperty.values()) {
          if (json.has(property.name())) {
              validator = (FeatureValidator) property.getValidator();
              fieldClass = validator.getPropertyClass();

              if (Long.class.equals(fieldClass)) {
                    feature.set(property, json.getLong(property.name()));
              } else if (Integer.class.equals(fieldClass)) {
                    feature.set(property, json.getInt(property.name()));
              } else if (String.class.equals(fieldClass)) {
                    feature.set(property, json.getString(property.name()));
              } else if (Double.class.equals(fieldClass)) {
                    feature.set(property, json.getDouble(property.name()));
              } else if (Boolean.class.equals(fieldClass)) {
                  feature.set(property, json.getBoolean(property.name()));
              } else {
                  feature.set(property, json.get(property.name()));
              }
          }
      }

    } catch (JSONException e) {
      AnalyticsHelper.logCrashlyticsException(e);
      feature = null;
    }

    return feature;
  }
}
