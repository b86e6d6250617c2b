/*
 * Builds two kinds of converters on top of the IGson instance that GsonChecker supplies. The
 * Retrofit converter reads and writes HTTP bodies as JSON in the body's charset, UTF-8 by default.
 * The tape converter stores each queued object as its class name, a newline, then its JSON. This
 * lets a queue declared for a base type restore each entry as its concrete subclass. The queue and
 * REST variants differ only in the boolean passed to createGson.
 */
package ixty.service.gson;

import com.squareup.tape.FileObjectQueue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Converters over the best Gson library found (see {@link GsonChecker}): JSON bodies for Retrofit, and JSON
 * entries for the tape request queue.
 */
public class ConverterFactory {

    private static final String CHARSET = "UTF-8";
    private static final String MIME_TYPE = "application/json; charset=" + CHARSET;

    private ConverterFactory() {
    }

    /**
     * Converter of the REST bodies (field names lower_case_with_underscores). A body asked for as a plain
     * {@code Object} (the queued requests' {@code Callback<Object>}) is answered as its JSON text, or null when
     * the body is empty.
     */
    public static Converter getRetrofitConverter() {
        return new RetrofitConverter(createGson(false));
    }

    /**
     * Converter of the entries of a tape queue of {@code type}. An entry is the class name of the object on the
     * first line and the object as JSON after it, so that the subclasses of {@code type} come back as they went in.
     */
    public static <T> FileObjectQueue.Converter<T> getTapeConverter(Class<T> type) {
        return new TapeConverter<T>(createGson(true), type);
    }

    /**
     * Turns the checked reflection failures into a RuntimeException. A missing Gson therefore
     * fails when the converter is requested, not on first use.
     */
    private static IGson createGson(boolean queue) {
        try {
            return GsonChecker.createGsonInstance(queue);
        } catch (InstantiationException e) {
            throw new RuntimeException("Unable to create a Gson instance.", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Unable to create a Gson instance.", e);
        }
    }

    private static String readAll(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        int read;
        // Reads in 4096-character chunks until end of stream, so the text can be of any length.
        while ((read = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, read);
        }
        return sb.toString();
    }

    private static class RetrofitConverter implements Converter {
        private final IGson gson;

        RetrofitConverter(IGson gson) {
            this.gson = gson;
        }

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            String charset = CHARSET;
            if (body.mimeType() != null) {
                // Uses the charset parameter of the body's content type when there is one, and
                // UTF-8 otherwise.
                charset = MimeUtil.parseCharset(body.mimeType(), CHARSET);
            }
            InputStreamReader reader = null;
            try {
                InputStream in = body.in();
                if (in == null) {
                    return null;
                }
                reader = new InputStreamReader(in, charset);
                // A body requested as Object is returned as raw text rather than parsed. Text that
                // is blank after trimming becomes null.
                if (type == Object.class) {
                    String json = readAll(reader);
                    return json.trim().length() > 0 ? json : null;
                }
                return gson.fromJson(reader, type);
            } catch (IOException e) {
                throw new ConversionException(e);
            } finally {
                // Closes the reader on every path, including the early returns.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        @Override
        public TypedOutput toBody(Object object) {
            try {
                return new TypedByteArray(MIME_TYPE, gson.toJson(object).getBytes(CHARSET));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch cannot be
                // reached.
                throw new AssertionError(e);
            }
        }
    }

    private static class TapeConverter<T> implements FileObjectQueue.Converter<T> {
        private final IGson gson;
        private final Class<T> type;

        TapeConverter(IGson gson, Class<T> type) {
            this.gson = gson;
            this.type = type;
        }

        @Override
        public T from(byte[] bytes) throws IOException {
            Reader reader = new InputStreamReader(new ByteArrayInputStream(bytes), CHARSET);
            try {
                StringBuilder className = new StringBuilder();
                int c;
                // Reads one character at a time up to the first newline, so the reader is left at
                // the start of the JSON. For example, "x.Foo\n{...}" gives "x.Foo" and then parses
                // "{...}".
                while ((c = reader.read()) != -1 && c != '\n') {
                    className.append((char) c);
                }
                Class<?> entryClass = Class.forName(className.toString());
                // Rejects entries whose stored class is not the queue's element type before any
                // JSON is parsed.
                if (!type.isAssignableFrom(entryClass)) {
                    throw new IOException("Queue entry of class " + entryClass.getName() + " is not a " + type.getName());
                }
                return type.cast(gson.fromJson(reader, entryClass));
            } catch (ClassNotFoundException e) {
                // Both lookup and parse failures are rethrown as IOException, the only checked
                // exception tape's converter contract allows.
                throw new IOException("Unknown queue entry class.", e);
            } catch (ConversionException e) {
                throw new IOException("Unable to read the queue entry.", e);
            } finally {
                reader.close();
            }
        }

        @Override
        public void toStream(T o, OutputStream bytes) throws IOException {
            Writer writer = new OutputStreamWriter(bytes, CHARSET);
            // The class-name line must come first, because from() reads it back before the JSON.
            writer.write(o.getClass().getName());
            writer.write('\n');
            gson.toJson(o, writer);
            // The writer buffers, so it is flushed to push every byte into tape's stream. It is
            // not closed, which leaves that stream open for the caller.
            writer.flush();
        }
    }
}
