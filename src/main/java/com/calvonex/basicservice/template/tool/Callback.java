package com.calvonex.basicservice.template.tool;

/**
 * A callback taking any number of values.
 */
public interface Callback<T> {
    void call(T... args);
}
