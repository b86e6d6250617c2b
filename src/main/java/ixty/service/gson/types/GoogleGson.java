package ixty.service.gson.types;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import ixty.service.gson.IGson;

import java.io.Reader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;

/**
 * IGson over Google Gson (com.google.gson).
 */
public class GoogleGson implements IGson {

    private final Gson gson;

    /**
     * @param queue true for the request queue entries (the fields by their Java names), false for the REST
     *              bodies (the fields lower_case_with_underscores)
     */
    public GoogleGson(boolean queue) {
        GsonBuilder builder = new GsonBuilder();
        if (!queue) {
            builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        }
        gson = builder.create();
    }

    @Override
    public <T> T fromJson(Reader json, Type typeOfT) throws ConversionException {
        try {
            return gson.fromJson(json, typeOfT);
        } catch (JsonParseException e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public void toJson(Object dto, Appendable writer) {
        gson.toJson(dto, writer);
    }

    @Override
    public String toJson(Object dto) {
        return gson.toJson(dto);
    }
}
