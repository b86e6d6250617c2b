/*
 * Looks up fields and methods, marks them accessible, invokes methods by name with arguments
 * matched loosely to parameter types, and lists app classes that satisfy a predicate. invoke walks
 * from the given class up its superclass chain, calling findMatchingMethod. findMatchingMethod
 * compares argument classes from getObjectClasses with each candidate's parameters, using
 * getPrimitiveType so boxed arguments fit primitive parameters. findClasses enumerates class names
 * in the app's dex file, loads each one and keeps those the predicate accepts. Depending on the
 * method, a failed lookup comes back as null or as a RuntimeException.
 */
package net.zenvevik.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import net.zenvevik.core.functions.Function1;

public class Reflection {
    public static Field getAccessibleField(Class<?> clazz, boolean deep, String name) {
        try {
            // With deep set, only fields declared on clazz itself are searched, at any visibility;
            // otherwise only public fields are searched, inherited ones included. Returns null
            // when no field has the name.
            Field f = deep ? clazz.getDeclaredField(name) : clazz.getField(name);
            if (!f.isAccessible())
                f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    public static Method getAccessibleMethod(Class<?> clazz, boolean deep, String name, Class<?>... parameterTypes) {
        try {
            // deep means the same as in getAccessibleField; here parameterTypes must match
            // exactly, unlike in findMatchingMethod.
            Method m = deep ? clazz.getDeclaredMethod(name, parameterTypes) : clazz.getMethod(name, parameterTypes);
            if (!m.isAccessible())
                m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public static Method findMatchingMethod(Class<?> clazz, boolean deep, String name, Class<?> returnType, Class<?>... parameterTypes) {
        Method[] methods = deep ? clazz.getDeclaredMethods() : clazz.getMethods();

        for (Method method : methods) {
            // A null returnType accepts any return type; otherwise the method's return type must
            // be assignable to it.
            if (method.getName().equals(name) && (returnType == null || returnType.isAssignableFrom(method.getReturnType()))) {
                Class<?>[] types = method.getParameterTypes();
                if (types.length == parameterTypes.length) {
                    boolean match = true;
                    for (int i = 0; i < types.length; i++) {
                        // A null argument type stands for a null argument, which fits any
                        // reference parameter but no primitive one.
                        if (parameterTypes[i] == null) {
                            if (types[i].isPrimitive()) {
                                match = false;
                                break;
                            }
                        } else {
                            // A boxed argument matches its primitive, so Integer.class fits an int
                            // parameter; otherwise the parameter type must be a supertype, so
                            // Integer.class also fits Number or Object.
                            if (!(
                                    types[i].isPrimitive() && types[i] == getPrimitiveType(parameterTypes[i])
                                            || types[i].isAssignableFrom(parameterTypes[i])
                            )) {
                                match = false;
                                break;
                            }
                        }
                    }
                    if (match) {
                        // The first fitting method in array order is returned; reflection does not
                        // define that order, so when several overloads fit, which one is picked is
                        // not fixed.
                        return method;
                    }
                }
            }
        }
        return null;
    }

    public static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static Class<?> getPrimitiveType(Class<?> type) {
        // Maps each of the eight wrapper classes to its primitive type; any other class, including
        // primitive types themselves, gives null.
        return (type.equals(Boolean.class) ? Boolean.TYPE :
                type.equals(Integer.class) ? Integer.TYPE :
                        type.equals(Long.class) ? Long.TYPE :
                                type.equals(Short.class) ? Short.TYPE :
                                        type.equals(Float.class) ? Float.TYPE :
                                                type.equals(Double.class) ? Double.TYPE :
                                                        type.equals(Byte.class) ? Byte.TYPE :
                                                                type.equals(Character.class) ? Character.TYPE :
                                                                        null);
    }

    public static Class<?>[] getObjectClasses(Object... objects) {
        Class<?>[] types = new Class<?>[objects.length];
        for (int i = 0; i < objects.length; i++) {
            // A null stays null so that findMatchingMethod can let that position match any
            // reference parameter.
            if (objects[i] != null)
                types[i] = objects[i].getClass();
            else
                types[i] = null;
        }
        return types;
    }

    public static Object invoke(Object instance, String name, Object... args) {
        // Dispatch starts from the instance's runtime class, so instance must not be null.
        return invoke(instance.getClass(), instance, name, getObjectClasses(args), args);
    }

    public static Object invokeStatic(Class<?> clazz, String name, Object... args) {
        return invoke(clazz, null, name, getObjectClasses(args), args);
    }

    public static Object invoke(Class<?> clazz, Object instance, String name, Class<?>[] types, Object... args) {
        try {
            Method method = null;
            // Declared-method lookup reaches private and protected methods, and climbing
            // superclasses adds inherited ones, while interfaces are not searched. The loop stops
            // at the first class that has a match, so a subclass method hides a matching one in a
            // superclass.
            for (Class<?> c = clazz; method == null && c != null; c = c.getSuperclass())
                method = findMatchingMethod(c, true, name, null, types);
            if (method == null)
                throw new RuntimeException(new NoSuchMethodException(name));
            method.setAccessible(true);
            return method.invoke(instance, args);
        } catch (InvocationTargetException | IllegalAccessException e) {
            // Exceptions thrown by the called method arrive wrapped in InvocationTargetException,
            // which is wrapped again here in a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @SafeVarargs
    public static List<Class<?>> findClassesWithAnnotation(final Context context, String prefix, final Class<? extends Annotation>... annotations) {
        return findClasses(context, prefix, new Function1<Class<?>, Boolean>() {
            @Override
            public Boolean call(Class<?> cls) {
                // A class qualifies when any one of the annotations is present;
                // isAnnotationPresent sees only annotations retained at runtime.
                for (Class<? extends Annotation> annotation : annotations) {
                    if (cls.isAnnotationPresent(annotation)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public static List<Class<?>> findClasses(Context context, String prefix, Function1<Class<?>, Boolean> condition) {
        final ApplicationInfo ai = context.getApplicationInfo();
        String className;

        // Only the class names listed in the dex file opened from the sourceDir APK are scanned.
        final String classPath = ai.sourceDir;
        try {
            final List<Class<?>> classes = new ArrayList<>();

            final DexFile dexFile = new DexFile(classPath);
            Enumeration<String> inf = dexFile.entries();
            while (inf.hasMoreElements()) {
                className = inf.nextElement();
                // A null prefix keeps every name; a prefix such as "net.zenvevik." keeps only
                // names that start with it.
                if (prefix != null && !className.startsWith(prefix)) continue;

                Class cls;
                try {
                    cls = context.getClassLoader().loadClass(className);
                } catch (ClassNotFoundException e) {
                    // A name that fails to load is skipped instead of ending the whole scan.
                    continue;
                }
                if (cls != null && condition.call(cls)) {
                    classes.add(cls);
                }
            }

            return classes;
        } catch (IOException e) {
            Logger.e(e);
        }
        // Reached only when the dex file cannot be read, so callers get null rather than an empty
        // list.
        return null;
    }
}
