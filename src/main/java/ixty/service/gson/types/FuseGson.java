package ixty.service.gson.types;

import ixty.service.gson.IGson;

import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;

/**
 * IGson over the Gson that the Fuse Powered sdk ships repackaged (com.fusepowered.sa.android.publish.gson).
 * That library is only there when the app bundles the Fuse sdk, so it is reached by reflection; its api is
 * Google Gson's.
 */
public class FuseGson implements IGson {

    private static final String PACKAGE = "com.fusepowered.sa.android.publish.gson.";

    private final Object gson;
    private final Method fromJson;
    private final Method toJsonAppendable;
    private final Method toJsonString;

    /**
     * @param queue true for the request queue entries (the fields by their Java names), false for the REST
     *              bodies (the fields lower_case_with_underscores)
     */
    public FuseGson(boolean queue) {
        try {
            Class<?> builderClass = Class.forName(PACKAGE + "GsonBuilder");
            Object builder = builderClass.newInstance();
            if (!queue) {
                Class<?> policyClass = Class.forName(PACKAGE + "FieldNamingPolicy");
                Object policy = policyClass.getField("LOWER_CASE_WITH_UNDERSCORES").get(null);
                builderClass.getMethod("setFieldNamingPolicy", policyClass).invoke(builder, policy);
            }
            gson = builderClass.getMethod("create").invoke(builder);

            Class<?> gsonClass = gson.getClass();
            fromJson = gsonClass.getMethod("fromJson", Reader.class, Type.class);
            toJsonAppendable = gsonClass.getMethod("toJson", Object.class, Appendable.class);
            toJsonString = gsonClass.getMethod("toJson", Object.class);
        } catch (Exception e) {
            throw new RuntimeException("Fuse Gson is not available.", e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T fromJson(Reader json, Type typeOfT) throws ConversionException {
        try {
            return (T) fromJson.invoke(gson, json, typeOfT);
        } catch (InvocationTargetException e) {
            throw new ConversionException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public void toJson(Object dto, Appendable writer) {
        invoke(toJsonAppendable, dto, writer);
    }

    @Override
    public String toJson(Object dto) {
        return (String) invoke(toJsonString, dto);
    }

    private Object invoke(Method method, Object... args) {
        try {
            return method.invoke(gson, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
