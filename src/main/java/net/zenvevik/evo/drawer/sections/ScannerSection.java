/*
 * Section whose refresh calls a reflected method on a held object, so any object can feed a drawer
 * section through a method that takes the current Activity.
 */
package net.zenvevik.evo.drawer.sections;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.zenvevik.core.utils.Logger;

public class ScannerSection extends WidgetSection {
    /**
     * Held weakly, so the section does not keep the object alive; once it is collected, get()
     * yields null and the method is invoked on null.
     */
    private WeakReference<Object> object;
    private Method refreshMethod;

    public ScannerSection(String name, boolean refreshable, Object object) {
        super(name, refreshable);
        this.object = new WeakReference<>(object);
    }

    public void setRefreshMethod(Method refreshMethod) {
        this.refreshMethod = refreshMethod;
    }

    @Override
    public void onRefresh(Activity activity) {
        if (refreshMethod != null) {
            try {
                // Errors from access checks or thrown inside the method are logged, not rethrown.
                refreshMethod.invoke(object.get(), activity);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Logger.e(e);
            }
        }
    }
}
