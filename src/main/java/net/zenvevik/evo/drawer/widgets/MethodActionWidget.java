/*
 * Action widget that, when tapped, closes the drawer and then calls a no-argument method by
 * reflection on a target object that it holds only weakly.
 */
package net.zenvevik.evo.drawer.widgets;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.zenvevik.evo.drawer.EvoDrawer;

public class MethodActionWidget extends ActionWidget {

    private Method method;
    /**
     * The widget does not keep the target alive; once the target is collected, get() returns null.
     */
    private WeakReference<Object> object;

    public MethodActionWidget(String name, Method method, Object object) {
        super(name);
        this.method = method;
        this.object = new WeakReference<>(object);
    }

    @Override
    protected void run() {
        EvoDrawer.get(getContext()).close();
        try {
            method.invoke(object.get());
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection failures are rethrown unchecked, including exceptions thrown by the
            // method itself.
            throw new RuntimeException(e);
        }
    }
}
