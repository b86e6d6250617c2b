package ixty.service.gson;

import ixty.service.gson.types.FuseGson;
import ixty.service.gson.types.GoogleGson;
import ixty.util.IxtyLog;

import java.util.Arrays;
import java.util.List;

/**
 * This class provide method which detect available libraries with Gson,
 * a do appropriate procedures to get the best one from them.
 *
 * One of the current supported library is Google Gson.
 */
public class GsonChecker {

    /**
     * A list of supported Gson Libraries
     */
    private static final List<String> GSON_LIBS = Arrays.asList(
            "com.google.gson.Gson",
            "com.fusepowered.sa.android.publish.gson.Gson"
    );

    private GsonChecker() {
    }//Hiding constructor

    /**
     * Get a Class from the first / best available Gson library
     *
     * @return Gson Class
     */
    private static Class getGsonClass() {
        // The list order is the preference order. Google Gson is tried first, so the other library
        // is used only when Google Gson cannot be loaded.
        for (String gson : GSON_LIBS) {
            try {
                Class gsonClass = Class.forName(gson);
                IxtyLog.d("[GsonChecker] Gson class has been found: %s", gson);
                return gsonClass;
            } catch (ClassNotFoundException e) {
                IxtyLog.d("GsonChecker[getGsonClass()] Library %s has not been found.", gson);
            }
        }
        // Thrown unchecked when no listed class loads. It passes out of both createGsonInstance
        // methods.
        throw new RuntimeException("No Gson library has been found.");
    }

    /**
     * Create instance of Gson library class
     *
     * @return IGson
     */
    public static IGson createGsonInstance() throws InstantiationException, IllegalAccessException {
        // Defaults to the non-queue behaviour and field notation.
        return createGsonInstance(false);
    }

    /**
     * Create an instance of Gson library class
     *
     * @param queue true if you would like to use IGson for queue tasks. This parameter can change
     *              the behavior and fields notation.
     * @return IGson
     */
    public static IGson createGsonInstance(boolean queue) throws InstantiationException, IllegalAccessException {
        IGson gson;
        // The canonical name must match a GSON_LIBS entry exactly. A class that loads under any
        // other name still ends in the RuntimeException below.
        String gsonClassName = getGsonClass().getCanonicalName();
        if (gsonClassName.equals("com.fusepowered.sa.android.publish.gson.Gson")) {
            gson = new FuseGson(queue);
        } else if (gsonClassName.equals("com.google.gson.Gson")) {
            gson = new GoogleGson(queue);
        } else {
            throw new RuntimeException("Gson instance is not implemented in Ixty.");
        }
        return gson;
    }

}
