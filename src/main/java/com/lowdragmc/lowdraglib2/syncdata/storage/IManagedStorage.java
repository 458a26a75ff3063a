package com.lowdragmc.lowdraglib2.syncdata.storage;

import com.lowdragmc.lowdraglib2.syncdata.ref.IRef;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DynamicOps;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

/**
 * The refs of a managed object's fields.
 */
public interface IManagedStorage {

    /** The synced fields; a field's index here is its bit in sync packets. */
    IRef<?>[] getSyncFields();

    IRef<?>[] getPersistedFields();

    /** The fields that are polled for changes. */
    List<IRef<?>> getNonLazyFields();

    @Nullable
    IRef<?> getField(String name);

    /** The fields' values as a map by field name. */
    static <D> D encodeFields(IRef<?>[] fields, DynamicOps<D> op) {
        return op.createMap(Stream.of(fields).map(field -> Pair.of(op.createString(field.getKey().getName()), field.readInitialSync(op))));
    }

    /** Loads the fields found in a map by field name; the others keep their values. */
    static <D> void decodeFields(IRef<?>[] fields, DynamicOps<D> op, D data) {
        var values = new HashMap<String, D>();
        op.getMapValues(data).getOrThrow(false, error -> {})
                .forEach(entry -> op.getStringValue(entry.getFirst()).result().ifPresent(key -> values.put(key, entry.getSecond())));
        for (var field : fields) {
            var value = values.get(field.getKey().getName());
            if (value != null) field.writeInitialSync(op, value);
        }
    }
}
