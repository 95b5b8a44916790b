// Stand-in for DataFixerUpper's DataResult (com.mojang.serialization.DataResult), written for this project's tests; not Mojang code.
package com.mojang.serialization;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** Either a value (success) or an error message (failure). */
public final class DataResult<R> {
    private final R value;
    private final Supplier<String> message; // null on success

    private DataResult(R value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(Objects.requireNonNull(value, "success value"), null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, Objects.requireNonNull(message, "error message"));
    }

    /** The value, empty when this is an error. */
    public Optional<R> result() {
        return message == null ? Optional.of(value) : Optional.empty();
    }

    /** The error message, empty when this is a success. */
    public Optional<String> error() {
        return message == null ? Optional.empty() : Optional.of(message.get());
    }

    public boolean isSuccess() { return message == null; }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return message == null ? success(f.apply(value)) : error(message);
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<? extends T>> f) {
        return message == null ? (DataResult<T>) f.apply(value) : error(message);
    }

    @Override public String toString() {
        return message == null ? "DataResult.success[" + value + "]" : "DataResult.error[" + message.get() + "]";
    }
}
