// Stand-in for DataFixerUpper 6's com.mojang.serialization.DataResult (as shipped with Minecraft 1.20.1; no lifecycles).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Unlike DFU's DataResult, whose private constructor keeps exactly one of a result or a
 * PartialResult in an Either, this record's public constructor accepts any pair of Optionals. A
 * value with both empty therefore makes the error.get() calls below throw NoSuchElementException.
 */
public record DataResult<R>(Optional<R> result, Optional<PartialResult<R>> error) {
    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(Optional.of(result), Optional.empty());
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(Optional.empty(), Optional.of(new PartialResult<>(message, Optional.empty())));
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partialResult) {
        return new DataResult<>(Optional.empty(), Optional.of(new PartialResult<>(message, Optional.of(partialResult))));
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (result.isPresent()) return result;
        var partial = error.get();
        onError.accept(partial.message());
        return partial.partialResult();
    }

    public R getOrThrow(boolean allowPartial, Consumer<String> onError) {
        if (result.isPresent()) return result.get();
        var partial = error.get();
        var message = partial.message();
        onError.accept(message);
        if (allowPartial && partial.partialResult().isPresent()) return partial.partialResult().get();
        throw new RuntimeException(message);
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        if (result.isPresent()) return success(function.apply(result.get()));
        var partial = error.get();
        return new DataResult<>(Optional.empty(), Optional.of(new PartialResult<>(partial.supplier, partial.partialResult().map(function))));
    }

    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
        if (result.isPresent()) return function.apply(result.get());
        var partial = error.get();
        if (partial.partialResult().isEmpty()) return error(partial.supplier);
        // As DFU: a partial result is carried on, with both messages joined.
        DataResult<R2> second = function.apply(partial.partialResult().get());
        Optional<R2> value = second.result.isPresent() ? second.result : second.error.get().partialResult();
        Supplier<String> message = second.error.isPresent()
                ? () -> partial.message() + "; " + second.error.get().message() : partial.supplier;
        return new DataResult<>(Optional.empty(), Optional.of(new PartialResult<>(message, value)));
    }

    @Override
    public String toString() {
        return result.isPresent() ? "DataResult[" + result.get() + "]" : "DataResult[" + error.get() + "]";
    }

    public record PartialResult<R>(Supplier<String> supplier, Optional<R> partialResult) {
        public String message() {
            return supplier.get();
        }

        @Override
        public String toString() {
            return "DynamicException[" + message() + (partialResult.isPresent() ? " " + partialResult.get() : "") + "]";
        }
    }
}
