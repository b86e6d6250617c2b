/*
 * Ready-made converters to String for Integer and String values, looked up by class through
 * getStringConverter.
 */
package net.zenvevik.evo.utility.converters;

public class Converters {

    public static Converter<Integer, String> intToStringConverter = new
            BaseStringConverter<Integer>() {
        @Override
        public Integer convertBack(String obj) {
            // Integer.valueOf throws NumberFormatException for text that is not a decimal int,
            // such as "abc".
            return Integer.valueOf(obj);
        }
    };

    public static Converter<String, String> stringToStringConverter = new BaseStringConverter<String>() {
        @Override
        public String convertBack(String obj) {
            return obj;
        }
    };

    @SuppressWarnings("unchecked")
    public static <T> Converter<T, String> getStringConverter(Class<T> clazz) {
        return (Converter<T, String>) (clazz == String.class ? stringToStringConverter :
                (clazz == Integer.class ? intToStringConverter : null));
    }

    public abstract static class BaseStringConverter<T> implements Converter<T, String> {

        @Override
        public String convert(T obj) {
            // A null value becomes the text "null".
            return String.valueOf(obj);
        }
    }
}
