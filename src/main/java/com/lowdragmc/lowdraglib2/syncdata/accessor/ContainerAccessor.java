/*
 * Saves, streams and diffs arrays, collections and maps by flattening each one into a single
 * element list. Every element goes to the accessor of its slot through the null-handling helpers
 * of Accessors. Decoding first copies out the current container's elements, so that read-only
 * slots can load into them. build() then refills the current container or makes a new one.
 */
package com.lowdragmc.lowdraglib2.syncdata.accessor;

import com.lowdragmc.lowdraglib2.syncdata.accessor.readonly.IReadOnlyAccessor;
import com.mojang.serialization.DynamicOps;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Arrays, collections and maps, element by element through the accessors of their element types;
 * a map is its keys and values in turn. Null elements are kept, and a saved element that fails to
 * load becomes null. The mark is the list of the element marks.
 */
final class ContainerAccessor implements IAccessor<Object>, IMarkFunction<Object, Object> {
    private final Class<?> type;
    /**
     * Element classes for each slot, used only to construct a fresh element when the slot's
     * accessor is read-only.
     */
    private final Class<?>[] elementTypes;
    /**
     * One accessor for arrays and collections, two for maps: key, then value.
     */
    private final IAccessor<?>[] accessors;

    ContainerAccessor(Class<?> type, Class<?>[] elementTypes, IAccessor<?>[] accessors) {
        this.type = type;
        this.elementTypes = elementTypes;
        this.accessors = accessors;
    }

    @SuppressWarnings("unchecked")
    private IAccessor<Object> accessor(int index) {
        // The slot is the index modulo the accessor count. For example, map {a=1, b=2} flattens to
        // [a, 1, b, 2], so index 3 gives 3 % 2 = 1, the value accessor.
        return (IAccessor<Object>) accessors[index % accessors.length];
    }

    @SuppressWarnings("unchecked")
    private IMarkFunction<Object, Object> marks(int index) {
        // The same accessor, cast to its mark function, which the IAccessor contract promises for
        // accessors from Accessors.
        return (IMarkFunction<Object, Object>) accessors[index % accessors.length];
    }

    /**
     * A fresh list on each call, in the container's iteration order; a map yields key, value, key,
     * value.
     */
    private List<Object> elements(Object container) {
        var elements = new ArrayList<>();
        if (type.isArray()) {
            for (int i = 0; i < Array.getLength(container); i++) elements.add(Array.get(container, i));
        } else if (container instanceof Map<?, ?> map) {
            map.forEach((key, value) -> {
                elements.add(key);
                elements.add(value);
            });
        } else {
            elements.addAll((Collection<?>) container);
        }
        return elements;
    }

    /**
     * Fills the current array of the same length, or the current collection or map, cleared, so
     * its iteration order follows the server's; anything else, an unmodifiable one included, is
     * built anew.
     */
    @SuppressWarnings("unchecked")
    private Object build(List<Object> elements, @Nullable Object current) {
        if (type.isArray()) {
            var component = type.getComponentType();
            // The current array is reused only when its length matches; otherwise a new array of
            // the component type is made.
            var array = current != null && Array.getLength(current) == elements.size() ? current : Array.newInstance(component, elements.size());
            for (int i = 0; i < elements.size(); i++) {
                // A null cannot be set into a primitive array. That slot keeps its prior value in
                // a reused array, or the zero default in a new one.
                if (elements.get(i) != null || !component.isPrimitive()) Array.set(array, i, elements.get(i));
            }
            return array;
        }
        Object container;
        try {
            // A null current throws when clear is called on it, and an unmodifiable one throws on
            // clear. Both fall back to a new instance of the type.
            if (current instanceof Map<?, ?> map) map.clear();
            else ((Collection<?>) current).clear();
            container = current;
        } catch (RuntimeException e) {
            container = Accessors.construct(type);
        }
        if (container instanceof Map map) {
            // Elements are taken in pairs. An odd trailing element is dropped, and a repeated key
            // keeps its last value.
            for (int i = 0; i + 1 < elements.size(); i += 2) map.put(elements.get(i), elements.get(i + 1));
        } else {
            ((Collection<Object>) container).addAll(elements);
        }
        return container;
    }

    /** The current element a read-only accessor loads into: the one at the same place, or a new one. */
    private @Nullable Object current(int index, List<Object> old) {
        var element = index < old.size() ? old.get(index) : null;
        // In a map, even indices look up the key class and odd ones the value class.
        return element == null && accessors[index % accessors.length] instanceof IReadOnlyAccessor<?>
                ? Accessors.construct(elementTypes[index % elementTypes.length]) : element;
    }

    @Override
    public @NotNull Object obtainManagedMark(@NotNull Object value) {
        var elements = elements(value);
        for (int i = 0; i < elements.size(); i++) {
            // Null elements stay null in the mark list.
            if (elements.get(i) != null) elements.set(i, marks(i).obtainManagedMark(elements.get(i)));
        }
        return elements;
    }

    @Override
    public boolean areDifferent(@NotNull Object mark, @NotNull Object value) {
        var marks = (List<?>) mark;
        var elements = elements(value);
        // A change in size, such as an added element, counts as a difference without checking the
        // elements.
        if (marks.size() != elements.size()) return true;
        for (int i = 0; i < marks.size(); i++) {
            var m = marks.get(i);
            var element = elements.get(i);
            // A null on either side counts as different unless both are null; otherwise the slot's
            // mark function decides.
            if (m == null || element == null ? m != element : marks(i).areDifferent(m, element)) return true;
        }
        return false;
    }

    @Override
    public <D> D encode(DynamicOps<D> op, @NotNull Object value) {
        var elements = elements(value);
        var encoded = new ArrayList<D>(elements.size());
        // Null elements are saved as empty maps, so every position in the list is kept.
        for (int i = 0; i < elements.size(); i++) encoded.add(Accessors.encode(op, accessor(i), elements.get(i)));
        return op.createList(encoded.stream());
    }

    @Override
    public <D> Object decode(DynamicOps<D> op, D data, @Nullable Object current) {
        // Old elements are copied out before build() clears the current container, so current(i,
        // old) can still reach them.
        var old = current == null ? List.of() : elements(current);
        var elements = new ArrayList<>();
        // Data that cannot be read as a stream, such as data that is not a list, throws through
        // getOrThrow.
        op.getStream(data).getOrThrow(false, error -> {}).forEach(element -> {
            // The lambda has no index, so the count of elements decoded so far serves as the
            // position.
            int i = elements.size();
            Object decoded;
            try {
                decoded = Accessors.decode(op, accessor(i), element, current(i, old));
            } catch (RuntimeException e) {
                decoded = null;
            }
            elements.add(decoded);
        });
        return build(elements, current);
    }

    @Override
    public void encodeStream(FriendlyByteBuf buffer, @NotNull Object value) {
        var elements = elements(value);
        // The element count goes first, then each element behind its presence flag.
        buffer.m_130130_(elements.size());
        for (int i = 0; i < elements.size(); i++) Accessors.encodeStream(buffer, accessor(i), elements.get(i));
    }

    @Override
    public Object decodeStream(FriendlyByteBuf buffer, @Nullable Object current) {
        var old = current == null ? List.of() : elements(current);
        int size = buffer.m_130242_();
        var elements = new ArrayList<>(size);
        // Unlike decode, an element that throws here is not turned into null; the exception leaves
        // the whole read.
        for (int i = 0; i < size; i++) elements.add(Accessors.decodeStream(buffer, accessor(i), current(i, old)));
        return build(elements, current);
    }
}
