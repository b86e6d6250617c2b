package ixty.service.gson;

import java.io.Reader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;

/**
 * Implementation of IGson interface adapts Gson library for Ixty.
 */
public interface IGson {

    <T> T fromJson(Reader json, Type typeOfT) throws ConversionException;

    /**
     * Writes the JSON for dto into writer instead of returning it.
     */
    void toJson(Object dto, Appendable writer);

    String toJson(Object dto);

}
