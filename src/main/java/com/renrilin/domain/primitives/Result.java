package com.renrilin.domain.primitives;

import java.util.function.Consumer;

/**
 * The outcome of an operation: either a value or a failure. The failure may be any object; its
 * class name and toString() describe it.
 */
public final class Result<T> {
    private final T value;
    private final Object failure;
    private final boolean failed;

    private Result(T value, Object failure, boolean failed) {
        this.value = value;
        this.failure = failure;
        this.failed = failed;
    }

    public static <T> Result<T> success(T value) {
        return new Result<>(value, null, false);
    }

    public static <T> Result<T> failure(Object failure) {
        return new Result<>(null, failure, true);
    }

    /**
     * Runs exactly one of the two handlers: onSuccess with the value, or onFailure with the
     * failure.
     */
    public void exec(Consumer<? super T> onSuccess, Consumer<Object> onFailure) {
        if (failed) {
            onFailure.accept(failure);
        } else {
            onSuccess.accept(value);
        }
    }
}
