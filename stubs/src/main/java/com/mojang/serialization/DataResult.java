// Stand-in for Mojang's DataFixerUpper DataResult, written from this mod's calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** Either a value or an error message, the result of encoding or decoding. */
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

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message.get());
    }

    /** The error of a failed result. */
    public record Error<R>(String message) {
    }

    public boolean isSuccess() {
        return message == null;
    }

    public boolean isError() {
        return message != null;
    }

    /** The value, empty on error. */
    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    /** The error, empty on success. */
    public Optional<Error<R>> error() {
        return isError() ? Optional.of(new Error<>(message)) : Optional.empty();
    }

    /** The value, or {@code onError} told the message and an empty result. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (isError()) {
            onError.accept(message);
        }
        return result();
    }

    /** The value; an error throws {@link IllegalStateException} with its message. */
    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    /** The value; an error throws the exception made from its message. */
    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (isError()) {
            throw exception.apply(message);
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
