/*
 * Read and write access to a single value of type T, whatever holds it.
 */
package net.zenvevik.evo.utility.wrappers;

public interface ValueWrapper<T>{

    public T get();

    public void set(T value);
}
