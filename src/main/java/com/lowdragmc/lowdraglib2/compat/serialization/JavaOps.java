/*
 * Implements DFU dynamic ops over plain Java objects, so codecs can encode to and decode from
 * boxed scalars, strings, lists and maps. convertTo walks such a graph by type and rebuilds it in
 * another ops. Merge and remove return fresh copies and never change their input. Unit marks the
 * empty value, and merges treat it as an empty list or map.
 */
package com.lowdragmc.lowdraglib2.compat.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.datafixers.util.Unit;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Dynamic ops over plain Java objects: boxed numbers and booleans, strings, lists and maps, with
 * {@link Unit#INSTANCE} for nothing. Values compare by value. A backport, as DFU 6 has none.
 */
public class JavaOps implements DynamicOps<Object> {
    /**
     * A shared stateless instance; the protected constructor leaves room for subclasses.
     */
    public static final JavaOps INSTANCE = new JavaOps();

    protected JavaOps() {
    }

    @Override
    public Object empty() {
        return Unit.INSTANCE;
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Object input) {
        // Unit is matched by identity before any type test, so it becomes the target's empty
        // value.
        if (input == Unit.INSTANCE) return outOps.empty();
        if (input instanceof Map) return convertMap(outOps, input);
        if (input instanceof List) return convertList(outOps, input);
        if (input instanceof String string) return outOps.createString(string);
        if (input instanceof Boolean bool) return outOps.createBoolean(bool);
        // Each box type picks the matching create method so its width is kept; for example, a
        // Short 5 goes through createShort, not createInt.
        if (input instanceof Byte number) return outOps.createByte(number);
        if (input instanceof Short number) return outOps.createShort(number);
        if (input instanceof Integer number) return outOps.createInt(number);
        if (input instanceof Long number) return outOps.createLong(number);
        if (input instanceof Float number) return outOps.createFloat(number);
        if (input instanceof Double number) return outOps.createDouble(number);
        // Other Number types, such as a BigInteger, fall back to createNumeric.
        if (input instanceof Number number) return outOps.createNumeric(number);
        throw new IllegalStateException("not a Java value: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Object input) {
        if (input instanceof Number number) return DataResult.success(number);
        // A boolean reads as a number, true as 1 and false as 0.
        if (input instanceof Boolean bool) return DataResult.success(bool ? 1 : 0);
        return DataResult.error(() -> "not a number: " + input);
    }

    @Override
    public Object createNumeric(Number value) {
        return value;
    }

    @Override
    public Object createBoolean(boolean value) {
        return value;
    }

    @Override
    public DataResult<String> getStringValue(Object input) {
        return input instanceof String string ? DataResult.success(string) : DataResult.error(() -> "not a string: " + input);
    }

    @Override
    public Object createString(String value) {
        return value;
    }

    @Override
    public DataResult<Object> mergeToList(Object list, Object value) {
        // Any input other than a list or Unit fails, with that input kept as the partial result.
        if (list != Unit.INSTANCE && !(list instanceof List)) return DataResult.error(() -> "not a list: " + list, list);
        // Copies before adding: merging "c" into ["a", "b"] gives a new ["a", "b", "c"] and leaves
        // the original alone. This also matters because createList returns an unmodifiable list.
        var result = list instanceof List<?> elements ? new ArrayList<Object>(elements) : new ArrayList<>();
        result.add(value);
        return DataResult.success(result);
    }

    @Override
    public DataResult<Object> mergeToMap(Object map, Object key, Object value) {
        if (map != Unit.INSTANCE && !(map instanceof Map)) return DataResult.error(() -> "not a map: " + map, map);
        // The linked copy keeps insertion order; a key already present keeps its place and takes
        // the new value.
        var result = map instanceof Map<?, ?> entries ? new LinkedHashMap<Object, Object>(entries) : new LinkedHashMap<>();
        result.put(key, value);
        return DataResult.success(result);
    }

    @Override
    public DataResult<Stream<Pair<Object, Object>>> getMapValues(Object input) {
        return input instanceof Map<?, ?> map
                ? DataResult.success(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())))
                : DataResult.error(() -> "not a map: " + input);
    }

    @Override
    public Object createMap(Stream<Pair<Object, Object>> map) {
        var result = new LinkedHashMap<>();
        map.forEach(pair -> result.put(pair.getFirst(), pair.getSecond()));
        return result;
    }

    @Override
    public DataResult<Stream<Object>> getStream(Object input) {
        return input instanceof List<?> list ? DataResult.success(list.stream().map(Object.class::cast)) : DataResult.error(() -> "not a list: " + input);
    }

    @Override
    public Object createList(Stream<Object> input) {
        return input.toList();
    }

    @Override
    public Object remove(Object input, String key) {
        // A non-map is returned as it is rather than failing.
        if (!(input instanceof Map<?, ?> map)) return input;
        var result = new LinkedHashMap<Object, Object>(map);
        result.remove(key);
        return result;
    }
}
