/*
 * Static helpers that run Action1 and Function1 callbacks over Iterables in iteration order. The
 * list-producing helpers return new ArrayLists, and the searching helpers stop at the first item
 * that settles the answer.
 */
package net.zenvevik.core.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.zenvevik.core.functions.Action1;
import net.zenvevik.core.functions.Function1;

public class Lists {
    public static <T> T[] toArray(Collection<T> list, Class<T> clazz) {
        //noinspection unchecked
        T[] array = (T[]) Array.newInstance(clazz, list.size());
        list.toArray(array);
        return array;
    }

    @SafeVarargs
    public static <T> List<T> wrap(T... objects) {
        // A resizable ArrayList is built, so callers may add to or remove from the result.
        final List<T> result = new ArrayList<T>();
        Collections.addAll(result, objects);
        return result;
    }

    public static <T> void apply(Iterable<T> list, Action1<T> func) {
        for (T item : list) {
            func.run(item);
        }
    }

    public static <T1, R> List<R> map(Iterable<T1> iterable, Function1<T1, R> func) {
        final List<R> result = new ArrayList<R>();
        for (T1 item : iterable) {
            result.add(func.call(item));
        }
        return result;
    }

    public static <T> List<T> filter(Iterable<T> iterable, Function1<T, Boolean> func) {
        final List<T> result = new ArrayList<T>();
        for (T item : iterable) {
            // The predicate's Boolean is unboxed, so a null return throws NullPointerException;
            // the same holds in find, any and all.
            if (func.call(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public static <T> T find(Iterable<T> iterable, Function1<T, Boolean> func) {
        for (T item : iterable) {
            if (func.call(item)) {
                return item;
            }
        }
        // Null when nothing matches, which reads the same as a matching null element.
        return null;
    }

    public static <T> boolean any(Iterable<T> iterable, Function1<T, Boolean> func) {
        for (T item : iterable) {
            if (func.call(item)) {
                return true;
            }
        }
        // An empty iterable gives false here, while all gives true for it.
        return false;
    }

    public static <T> boolean all(Iterable<T> iterable, Function1<T, Boolean> func) {
        for (T item : iterable) {
            if (!func.call(item)) {
                return false;
            }
        }
        return true;
    }
}
