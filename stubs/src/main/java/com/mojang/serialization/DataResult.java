// Stand-in for Mojang's DataFixerUpper DataResult, written from this mod's calls.
package com.mojang.serialization;

import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final String message;

    private DataResult(R value, String message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    /**
     * The supplier is called at once here; DataFixerUpper's error keeps the supplier and calls it
     * only when the message is read.
     */
    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message.get());
    }

    public boolean isError() {
        return message != null;
    }

    /** The value; an error throws {@link IllegalStateException} with its message. */
    public R getOrThrow() {
        if (isError()) {
            throw new IllegalStateException(message);
        }
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return isError() ? new DataResult<>(null, message) : success(function.apply(value));
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        return isError() ? new DataResult<>(null, message) : function.apply(value);
    }

    @Override
    public String toString() {
        return isError() ? "DataResult.Error['" + message + "']" : "DataResult.Success[" + value + "]";
    }
}
