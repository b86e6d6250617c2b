/*
 * Two-way conversion between two types, where convertBack reverses convert.
 */
package net.zenvevik.evo.utility.converters;

public interface Converter<T1, T2> {

    public T2 convert(T1 obj);

    public T1 convertBack(T2 str);
}
