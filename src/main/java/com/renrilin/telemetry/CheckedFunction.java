package com.renrilin.telemetry;

/** A Function whose body may throw a checked exception. */
@FunctionalInterface
public interface CheckedFunction<T, R> {
    R apply(T t) throws Exception;
}
