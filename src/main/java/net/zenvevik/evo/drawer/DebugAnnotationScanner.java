/*
 * Builds a drawer section from an object's annotated fields and methods by reflection. scanObject
 * takes the section label and refresh flag from the class-level section annotation, or uses the
 * simple class name. scanClass then walks the declared members of the class, or of each class up
 * to but excluding Object, and each process method builds one widget bound to the object. Editable
 * fields get a widget chosen by their type, and the scanner looks up a getter and setter for them
 * unless direct access is forced.
 */
package net.zenvevik.evo.drawer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.zenvevik.core.utils.Reflection;
import net.zenvevik.core.utils.Strings;
import net.zenvevik.evo.drawer.annotations.Debug;
import net.zenvevik.evo.drawer.annotations.DebugSection;
import net.zenvevik.evo.drawer.sections.ScannerSection;
import net.zenvevik.evo.drawer.sections.WidgetSection;
import net.zenvevik.evo.drawer.widgets.ArrayWidget;
import net.zenvevik.evo.drawer.widgets.InputWidget;
import net.zenvevik.evo.drawer.widgets.MethodActionWidget;
import net.zenvevik.evo.drawer.widgets.SwitchWidget;
import net.zenvevik.evo.drawer.widgets.ValueWidget;
import net.zenvevik.evo.drawer.widgets.Widget;
import net.zenvevik.evo.utility.converters.Converters;
import net.zenvevik.evo.utility.wrappers.FieldWrapper;

public class DebugAnnotationScanner {
    /**
     * When hasSuperClass is false, only the runtime class's own declared members are scanned. When
     * it is true, the loop also scans each superclass until it reaches Object, so inherited
     * annotated members land in the same section.
     */
    public static WidgetSection scanObject(Object object, boolean hasSuperClass) {
        Class<?> clazz = object.getClass();
        String label = clazz.getSimpleName();
        // Sections default to refreshable with the simple class name as their label. Only a
        // section annotation found on the runtime class overrides both values.
        boolean refreshable = true;
        if (clazz.isAnnotationPresent(DebugSection.class)) {
            label = clazz.getAnnotation(DebugSection.class).name();
            refreshable = clazz.getAnnotation(DebugSection.class).refreshable();
        }
        ScannerSection section = new ScannerSection(label, refreshable, object);

        if (!hasSuperClass) {
            scanClass(object, clazz, section);
        } else {
            while (!clazz.equals(Object.class)) {
                scanClass(object, clazz, section);
                clazz = clazz.getSuperclass();
            }
        }

        return section;
    }

    private static void scanClass(Object object, Class<?> clazz, ScannerSection section) {
        // Each annotation is checked independently, so a method that carries both the action and
        // the trace annotation produces two widgets.
        for (Method method : clazz.getDeclaredMethods()) {
            if (method.isAnnotationPresent(Debug.Action.class)) {
                section.addWidget(processActionMethod(object, clazz, method));
            }
            if (method.isAnnotationPresent(Debug.Trace.class)) {
                section.addWidget(processTrackedMethod(object, clazz, method));
            }

            if (method.isAnnotationPresent(DebugSection.OnRefresh.class)) {
                method.setAccessible(true);
                section.setRefreshMethod(method);
            }
        }

        // A field that is marked both traced and editable likewise yields two widgets: a value
        // widget and an editable one.
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(Debug.Trace.class)) {
                section.addWidget(processTrackedField(object, clazz, field));
            }
            if (field.isAnnotationPresent(Debug.Editable.class)) {
                section.addWidget(processEditableField(object, clazz, field));
            }
        }
    }

    private static Widget processActionMethod(Object object, Class<?> clazz, Method method) {
        // Actions are invoked without arguments, so a method that declares parameters is rejected
        // with an exception, and that exception aborts the whole scan.
        if (method.getParameterTypes().length > 0)
            throw new IllegalStateException("Too many parameters for " + method.getName());

        // Making the method accessible lets private and protected annotated methods be invoked
        // later by the widget.
        if (!method.isAccessible()) method.setAccessible(true);

        Debug.Action debug = method.getAnnotation(Debug.Action.class);

        // The label comes from the annotation and defaults to the method name plus "()". For
        // example, a method named clear is shown as "clear()".
        return new MethodActionWidget(Strings.valueOrDefault(debug.label(), method.getName() + "()"), method, object);
    }

    private static Widget processTrackedMethod(Object object, Class<?> clazz, Method method) {
        if (method.getParameterTypes().length > 0)
            throw new IllegalStateException("Too many parameters for " + method.getName());

        if (!method.isAccessible()) method.setAccessible(true);

        Debug.Trace debug = method.getAnnotation(Debug.Trace.class);

        // Traced methods are wrapped with no field and with the method in the getter position, so
        // the value shown is the method's return value.
        return new ValueWidget(Strings.valueOrDefault(debug.label(), method.getName() + "()"),
                new FieldWrapper<Object>(object, null, method, null));
    }

    private static Widget processTrackedField(Object object, Class<?> clazz, Field field) {
        if (!field.isAccessible()) field.setAccessible(true);

        Debug.Trace debug = field.getAnnotation(Debug.Trace.class);

        // Traced fields are read through the field itself, with the field name as the default
        // label.
        return new ValueWidget(Strings.valueOrDefault(debug.label(), field.getName()), new FieldWrapper<Object>(object, field));
    }

    private static Widget processEditableField(Object object, Class<?> clazz, Field field) {
        if (!field.isAccessible()) field.setAccessible(true);

        Debug.Editable debug = field.getAnnotation(Debug.Editable.class);
        Class<?> valueType = field.getType();

        Method getter = null;
        Method setter = null;

        // Unless forceDirectAccess is set, the scanner looks for accessor methods, and any
        // accessor it does not find stays null. For an int field named speed, it looks for
        // getSpeed and setSpeed with an int parameter.
        if (!debug.forceDirectAccess()) {
            // Look up a getter method like getValue()
            String getterName = Strings.valueOrDefault(debug.getter(), "get" + Strings.capitalize(field.getName()));
            getter = Reflection.getAccessibleMethod(clazz, true, getterName);
            if (getter == null) {
                // Try isValue() on a boolean field
                if (valueType == Boolean.class || valueType == boolean.class) {
                    // Boolean fields fall back to an is-prefixed getter; for example, a field
                    // named enabled looks for isEnabled.
                    getterName = "is" + Strings.capitalize(field.getName());
                    getter = Reflection.getAccessibleMethod(clazz, true, getterName);
                }
            }

            // Look up a setter method like setValue(x)
            String setterName = Strings.valueOrDefault(debug.setter(), "set" + Strings.capitalize(field.getName()));
            // The setter lookup passes the field's declared type as its parameter type.
            setter = Reflection.getAccessibleMethod(clazz, true, setterName, valueType);
        }

        String label = Strings.valueOrDefault(debug.label(), field.getName());

        Widget item;

        // Booleans get a switch and enums get a picker over all their constants. Strings and ints
        // get a picker when a value-list annotation is present and a text input otherwise. Every
        // other type gets a plain value widget.
        if (valueType == Boolean.class || valueType == boolean.class) {
            item = new SwitchWidget(label, new FieldWrapper<Boolean>(object, field, getter, setter));
        } else if (valueType.isEnum()) {
            FieldWrapper<Object> wrapper = new FieldWrapper<Object>(object, field, getter, setter);
            item = new ArrayWidget<Object>(label, wrapper, (Object[]) valueType.getEnumConstants());
        } else if (valueType == String.class) {
            FieldWrapper<String> wrapper = new FieldWrapper<String>(object, field, getter, setter);
            if (field.isAnnotationPresent(Debug.StringValues.class)) {
                Debug.StringValues stringValues = field.getAnnotation(Debug.StringValues.class);
                item = new ArrayWidget<String>(label, wrapper, stringValues.value());
            } else {
                item = new InputWidget<String>(label, wrapper, Converters.getStringConverter(String.class));
            }
        } else if (valueType == Integer.class || valueType == int.class) {
            FieldWrapper<Integer> wrapper = new FieldWrapper<Integer>(object, field, getter, setter);
            if (field.isAnnotationPresent(Debug.IntValues.class)) {
                Debug.IntValues intValues = field.getAnnotation(Debug.IntValues.class);
                // The annotation supplies an int array, but the widget takes Integer[], so each
                // element is boxed individually.
                Integer[] values = new Integer[intValues.value().length];
                for (int i = 0; i < intValues.value().length; i++) {
                    values[i] = intValues.value()[i];
                }
                item = new ArrayWidget<Integer>(label, wrapper, values);
            } else {
                item = new InputWidget<Integer>(label, wrapper, Converters.getStringConverter(Integer.class));
            }
        } else {
            item = new ValueWidget(label, new FieldWrapper<Object>(object, field, getter, setter));
        }

        return item;
    }
}
