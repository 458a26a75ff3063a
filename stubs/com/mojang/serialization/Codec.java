// Stand-in for DataFixerUpper 6's com.mojang.serialization.Codec (as shipped with Minecraft 1.20.1; encoder and decoder folded in).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Boolean> BOOL = primitive(DynamicOps::getBooleanValue, DynamicOps::createBoolean);
    Codec<Integer> INT = primitive((ops, in) -> ops.getNumberValue(in).map(Number::intValue), DynamicOps::createInt);
    Codec<Long> LONG = primitive((ops, in) -> ops.getNumberValue(in).map(Number::longValue), DynamicOps::createLong);
    Codec<Float> FLOAT = primitive((ops, in) -> ops.getNumberValue(in).map(Number::floatValue), DynamicOps::createFloat);
    Codec<Double> DOUBLE = primitive((ops, in) -> ops.getNumberValue(in).map(Number::doubleValue), DynamicOps::createDouble);
    Codec<String> STRING = primitive(DynamicOps::getStringValue, DynamicOps::createString);

    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return comapFlatMap(a -> DataResult.success(to.apply(a)), from);
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        var self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(r -> Pair.<S, T>of(r, p.getSecond())));
            }
        };
    }

    default Codec<List<A>> listOf() {
        var element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                var values = new ArrayList<T>();
                var errors = new ArrayList<String>();
                for (var e : input) {
                    var r = element.encodeStart(ops, e);
                    r.error().ifPresent(error -> errors.add(error.message()));
                    r.resultOrPartial(m -> {}).ifPresent(values::add);
                }
                var merged = Objects.equals(prefix, ops.empty()) ? DataResult.success(ops.createList(values.stream())) : ops.mergeToList(prefix, values);
                return errors.isEmpty() ? merged : merged.flatMap(t -> DataResult.error(() -> String.join("; ", errors), t));
            }

            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    var read = new ArrayList<A>();
                    var failed = new ArrayList<T>();
                    var errors = new ArrayList<String>();
                    stream.forEach(t -> {
                        var r = element.decode(ops, t);
                        r.error().ifPresent(error -> {
                            failed.add(t);
                            errors.add(error.message());
                        });
                        r.resultOrPartial(m -> {}).ifPresent(p -> read.add(p.getFirst()));
                    });
                    var pair = Pair.of(Collections.unmodifiableList(read), ops.createList(failed.stream()));
                    return errors.isEmpty() ? DataResult.success(pair) : DataResult.error(() -> String.join("; ", errors), pair);
                });
            }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                var values = new LinkedHashMap<T, T>();
                var errors = new ArrayList<String>();
                input.forEach((k, v) -> {
                    var key = keyCodec.encodeStart(ops, k);
                    var value = valueCodec.encodeStart(ops, v);
                    key.error().ifPresent(error -> errors.add(error.message()));
                    value.error().ifPresent(error -> errors.add(error.message()));
                    if (key.result().isPresent() && value.result().isPresent()) values.put(key.result().get(), value.result().get());
                });
                var merged = Objects.equals(prefix, ops.empty()) ? DataResult.success(ops.createMap(values)) : ops.mergeToMap(prefix, values);
                return errors.isEmpty() ? merged : merged.flatMap(t -> DataResult.error(() -> String.join("; ", errors), t));
            }

            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(stream -> {
                    var read = new LinkedHashMap<K, V>();
                    var errors = new ArrayList<String>();
                    stream.forEach(entry -> {
                        var key = keyCodec.parse(ops, entry.getFirst());
                        var value = valueCodec.parse(ops, entry.getSecond());
                        key.error().ifPresent(error -> errors.add(error.message()));
                        value.error().ifPresent(error -> errors.add(error.message()));
                        if (key.result().isPresent() && value.result().isPresent()) {
                            if (read.containsKey(key.result().get())) errors.add("Duplicate entry for key: '" + key.result().get() + "'");
                            else read.put(key.result().get(), value.result().get());
                        }
                    });
                    var pair = Pair.<Map<K, V>, T>of(Collections.unmodifiableMap(read), input);
                    return errors.isEmpty() ? DataResult.success(pair) : DataResult.error(() -> String.join("; ", errors), pair);
                });
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <A> Codec<A> primitive(BiFunction<DynamicOps<Object>, Object, DataResult<A>> read,
                                          BiFunction<DynamicOps<Object>, A, Object> write) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return ops.mergeToPrimitive(prefix, (T) write.apply((DynamicOps<Object>) ops, input));
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return read.apply((DynamicOps<Object>) ops, input).map(r -> Pair.of(r, ops.empty()));
            }
        };
    }
}
