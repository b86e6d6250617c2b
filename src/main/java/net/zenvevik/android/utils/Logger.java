package net.zenvevik.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Logger {
    
    /**
     * Starts from DevelopmentUtils.isInDebugMode() and can be overridden by setLoggingEnabled. The
     * gated methods below also log when the QA device feature is enabled, even with this false.
     */
    public static boolean DEBUG_MODE = DevelopmentUtils.isInDebugMode();
    
    /**
     * Enable or disable the Logging, for production code. 
     * @param enabled 
     */
    public static void setLoggingEnabled(boolean enabled) {
    	DEBUG_MODE = enabled;
    }

    /**
     * Prints the exception stack trace in the log view.
     * 
     * @param e
     */
    public static void e(Throwable e) {
        if (DEBUG_MODE || Config.enabled(FeatureDef.FT_QA_DEVICE)) {
            String clazzName = getCallerName();
            Log.e(clazzName, e.getMessage(), e);
        }
    }

    /**
     * Prints the exception stack trace in the log view and HTML view. The HTML
     * view highlights the lines that belong to the application's package.
     * 
     * @param c
     * @param e
     */
    public static void e(Context c, Throwable e) {
        if (DEBUG_MODE || Config.enabled(FeatureDef.FT_QA_DEVICE)) {
            // Writes to logcat first, so the trace is kept even if building or showing the dialog
            // below fails.
            e(e);
            try {
                String formattedStackTrace = getFormattedStackTrace(c, e);
                // Any exception from formatting or showing the dialog is swallowed, so reporting
                // one error never raises another.
                alert(c, formattedStackTrace, true);
            } catch (Exception e1) {
                // ignore possible exeption during alert.
            }
        }
    }
    
    /**
     * Joins the arguments with single spaces, and null items become "null". For example, ("a", 1,
     * null) gives "a 1 null". At least one argument is required: an empty call fails at msg[0].
     */
    private static String buildMessage(Object ... msg) {
    	String message = String.valueOf(msg[0]);
    	if(msg.length > 1) {
    		for (int i = 1; i < msg.length; i++) {
				message += " " + msg[i];
			}
    	}
    	return message;
    }

    /**
     * Logs the message in log view as error.
     * 
     * @param msg
     */
    public static void e(Object ...msg) {
        // A single Throwable argument resolves to e(Throwable), not to this varargs overload.
        if (DEBUG_MODE || Config.enabled(FeatureDef.FT_QA_DEVICE)) {
        	String message = buildMessage(msg);
            log(Log.ERROR, message);
        }
    }


    /**
     * Logs the message in log view as debug.
     * 
     * @param msg
     */
    public static void d(Object ...msg) {
        if (DEBUG_MODE || Config.enabled(FeatureDef.FT_QA_DEVICE)) {
        	String message = buildMessage(msg);
            log(Log.DEBUG, message);
        }
    }

    /**
     * Logs the message in log view as info.
     * 
     * @param msg
     */
    public static void i(Object ...msg) {
        if (DEBUG_MODE || Config.enabled(FeatureDef.FT_QA_DEVICE)) {
        	String message = buildMessage(msg);
            log(Log.INFO, message);
        }
    }


    /**
     * Logs the message in log view as verbose
     * 
     * @param msg
     */
    public static void v(Object ...msg) {
        if (DEBUG_MODE || Config.enabled(FeatureDef.FT_QA_DEVICE)) {
        	String message = buildMessage(msg);
        	log(Log.VERBOSE, message);
        }
    }

    /**
     * Logs the message in log view, tagged with the caller.
     * 
     * @param type
     * @param msg
     */
    public static void log(int type, String msg) {
        // Not gated by DEBUG_MODE or the QA feature. Every shown caller checks the gate before
        // calling this.
        String clazzName = getCallerName();
        Log.println(type, clazzName, msg);
    }

    /**
     * Dumps the objects data to the log view.
     * 
     * @param o
     */
    public static void dump(Object o) {
        if (DEBUG_MODE || Config.enabled(FeatureDef.FT_QA_DEVICE)) {
            String content = getObjectData(o);
            log(Log.DEBUG, content);
        }
    }

    /**
     * Utility that prints the values of an object to log
     * 
     * @param o
     *            - the object to print
     * @return a String representation of an object
     */
    private static String getObjectData(Object o) {
        if (o == null) {
            return "null";
        }
        Class<?> clazz = o.getClass();
        StringBuilder result = new StringBuilder();
        result.append(String.valueOf(o)).append("\n");

        // determine fields declared in this class only (no fields of
        // superclass)
        Field[] fields = clazz.getDeclaredFields();

        // print field names paired with their values
        for (Field field : fields) {
            try {
                // Only fields declared on the object's own class are read. Each field's previous
                // accessibility is set back after a successful read.
                boolean accesible = field.isAccessible();
                field.setAccessible(true);
                String fieldName = field.getName();
                String fieldValue = String.valueOf(field.get(o));
                field.setAccessible(accesible);

                result.append("{").append(fieldName).append("(").append(
                        field.getType()).append(")").append(": ").append(
                        fieldValue).append("}\n");
            } catch (IllegalAccessException e) {
                // ignore exception
            }
        }
        return result.toString();
    }

    /**
     * Displays a non-formatted dialog.
     * 
     * @param message
     */
    public static void alert(Context context, String message) {
        alert(context, message, false);
    }

    /**
     * Displays a dialog with the given formatting.
     * 
     * @param message
     * @param isHtmlFormat
     *            if true, the message is interpreted as an html
     */
    public static void alert(Context context, String message,
            boolean isHtmlFormat) {
        if (DEBUG_MODE || Config.enabled(FeatureDef.FT_QA_DEVICE)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setCancelable(true).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
    
            if (isHtmlFormat) {
                TextView view = new TextView(context);
                view.setText(Html.fromHtml(message));
    
                // Converts 10 dp to pixels for this display. For example, at a density of 2.0 this
                // gives 20 px.
                int marginPx = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.getResources()
                                .getDisplayMetrics());
                view.setPadding(marginPx, marginPx, marginPx, marginPx);
                view.setVerticalScrollBarEnabled(true);
                // Keeps long stack-trace lines unwrapped. The movement method lets the text scroll
                // inside the dialog.
                view.setHorizontallyScrolling(true);
                view.setMovementMethod(new ScrollingMovementMethod());
                alert.setView(view);
            } else {
                alert.setMessage(message);
            }
    
            AlertDialog dialog = alert.create();
            dialog.show();
        }
    }

    private static String getCallerName() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Starts past the frames of the stack-trace call itself and skips every Logger frame. The
        // tag therefore names the first method outside this class, or is empty if none is found.
        for (int i = 2; i < trace.length; i++) {
            if (!trace[i].getClassName().equals(Logger.class.getName())) {
                return getTraceElementString(trace[i]);
            }
        }
        return "";
    }

    private static String getTraceElementString(StackTraceElement traceElement) {
        StringBuilder answer = new StringBuilder();
        // Produces tags like "com.example.Foo.bar:42", or "(Native)" for native frames. The line
        // number is left off when the file name is null or the number is negative.
        answer.append(traceElement.getClassName()).append('.').append(traceElement.getMethodName());
        // Add the line number, or mark native methods
        if (traceElement.isNativeMethod()) {
            answer.append("(Native)");
        } else if (traceElement.getFileName() != null) {
            int lineNum = traceElement.getLineNumber();
            if (lineNum >= 0) {
                answer.append(':').append(lineNum);
            }
        }
        return answer.toString();
    }

    /**
     * Tags the lines that are not stack frames, and the stack frames that
     * contain the application's package name, with strong markers.
     * 
     * @param context
     *            context to take the package name from
     * @param throwable
     *            throwable of which to extract stack trace
     * @return HTML error report, reconstructed from the stack trace.
     */
    public static String getFormattedStackTrace(Context context, Throwable throwable) {
        // Matches frame lines, which are optional leading non-word characters followed by "at".
        // All other lines, such as the message or "Caused by", are bolded.
        Pattern stackElemPattern = Pattern.compile("^[\\W]*at.*$");
        String packageName = context.getPackageName();
        // The package name goes into the regex as is, so each '.' in it matches any character.
        Pattern errorMatchPattern = Pattern.compile("^.*" + packageName + ".*$");
        String[] stackTrace = Log.getStackTraceString(throwable).split("\n");

        StringBuilder htmlContent = new StringBuilder();
        Matcher matcher;
        for (String line : stackTrace) {
            matcher = stackElemPattern.matcher(line);
            if (!matcher.matches()) {
                htmlContent.append("<strong>").append(line).append("</strong>");
            } else {
                // Mark the application's own frames with strong markers
                matcher = errorMatchPattern.matcher(line);
                if (matcher.matches()) {
                    htmlContent.append("<strong>").append(line).append("</strong>");
                } else {
                    htmlContent.append(line);
                }

            }
            // Each trace line ends with <br/>, since alert renders this string through
            // Html.fromHtml.
            htmlContent.append("<br/>");
        }

        return htmlContent.toString();
    }

}
