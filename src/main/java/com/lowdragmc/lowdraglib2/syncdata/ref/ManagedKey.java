/*
 * Builds the managed keys of a class from its field annotations and caches them per class in a
 * ClassValue. Persisted or DescSynced makes an instance field managed; LazyManaged adds a flag,
 * and ConditionalSynced adds a condition method. ManagedCodec replaces the accessor found for the
 * type with a codec-based one. If any field cannot be set up, building the class's keys fails with
 * an IllegalStateException.
 */
package com.lowdragmc.lowdraglib2.syncdata.ref;

import com.lowdragmc.lowdraglib2.syncdata.accessor.Accessors;
import com.lowdragmc.lowdraglib2.syncdata.accessor.IAccessor;
import com.lowdragmc.lowdraglib2.syncdata.accessor.IMarkFunction;
import com.lowdragmc.lowdraglib2.syncdata.accessor.direct.CustomDirectAccessor;
import com.lowdragmc.lowdraglib2.syncdata.annotation.ConditionalSynced;
import com.lowdragmc.lowdraglib2.syncdata.annotation.DescSynced;
import com.lowdragmc.lowdraglib2.syncdata.annotation.LazyManaged;
import com.lowdragmc.lowdraglib2.syncdata.annotation.ManagedCodec;
import com.lowdragmc.lowdraglib2.syncdata.annotation.Persisted;
import com.lowdragmc.lowdraglib2.syncdata.mark.MarkStrategies;
import com.mojang.serialization.Codec;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A managed field of a class: how it is managed, its accessor and its mark function.
 *
 * @param condition the {@link ConditionalSynced} method, taking the field's declared type
 * @param marks     the accessor itself, or for a {@link ManagedCodec} field the mark strategy of the
 *                  value's class with the codec mark as fallback
 */
public record ManagedKey(String name, Field field, boolean persisted, boolean synced, boolean lazy,
                         @Nullable Method condition, IAccessor<Object> accessor, IMarkFunction<Object, Object> marks) {

    /** Superclass fields first, then each class's fields in declaration order. */
    private static final ClassValue<ManagedKey[]> KEYS = new ClassValue<>() {
        @Override
        protected ManagedKey[] computeValue(Class<?> type) {
            var keys = new ArrayList<ManagedKey>();
            // Superclass keys come first, so the subclass list extends the parent's. For example,
            // a parent with a and b and a child with c gives [a, b, c]. The recursive get also
            // caches each superclass.
            if (type.getSuperclass() != null) keys.addAll(List.of(get(type.getSuperclass())));
            for (var field : type.getDeclaredFields()) {
                boolean persisted = field.isAnnotationPresent(Persisted.class);
                boolean synced = field.isAnnotationPresent(DescSynced.class);
                // Static fields are skipped even when annotated. A field with only LazyManaged or
                // ConditionalSynced is not managed.
                if ((persisted || synced) && !Modifier.isStatic(field.getModifiers())) {
                    try {
                        keys.add(create(field, persisted, synced));
                    } catch (ReflectiveOperationException e) {
                        // computeValue cannot throw checked exceptions, so reflective failures are
                        // wrapped.
                        throw new IllegalStateException("bad managed field " + field, e);
                    }
                }
            }
            return keys.toArray(ManagedKey[]::new);
        }
    };

    public static ManagedKey[] of(Class<?> type) {
        return KEYS.get(type);
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("unchecked")
    private static ManagedKey create(Field field, boolean persisted, boolean synced) throws ReflectiveOperationException {
        // This lets FieldRef read and write private fields, and is done once per field.
        field.setAccessible(true);
        var owner = field.getDeclaringClass();
        var condition = field.getAnnotation(ConditionalSynced.class);
        var managedCodec = field.getAnnotation(ManagedCodec.class);
        IAccessor<Object> accessor;
        IMarkFunction<Object, Object> marks;
        if (managedCodec == null) {
            // The accessor found for the field's generic type also serves as its own mark
            // function.
            accessor = (IAccessor<Object>) Accessors.of(field.getGenericType());
            marks = (IMarkFunction<Object, Object>) accessor;
        } else {
            // The named method is called with a null receiver, so it must be static. It is looked
            // up with no parameters in the declaring class or a superclass.
            var codec = (Codec<Object>) method(owner, managedCodec.value()).invoke(null);
            var direct = CustomDirectAccessor.builder((Class<Object>) field.getType()).codec(codec).codecMark().build();
            accessor = direct;
            marks = MarkStrategies.orElse(direct);
        }
        return new ManagedKey(field.getName(), field, persisted, synced, field.isAnnotationPresent(LazyManaged.class),
                condition == null ? null : method(owner, condition.methodName(), field.getType()), accessor, marks);
    }

    private static Method method(Class<?> type, String name, Class<?>... parameters) throws NoSuchMethodException {
        // Walks up from the declaring class. The first class declaring a method with that exact
        // name and those parameter types wins, and private superclass methods are found too.
        for (var c = type; c != null; c = c.getSuperclass()) {
            try {
                var method = c.getDeclaredMethod(name, parameters);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }
}
