package com.renrilin.telemetry;

/** A Consumer whose body may throw a checked exception. */
@FunctionalInterface
public interface CheckedConsumer<T> {
    void accept(T t) throws Exception;
}
