/*
 * Connects objects that serialize themselves to NBT with the sync system: any INBTSerializable
 * type is accepted, its value is read with serializeNBT and written back with deserializeNBT,
 * either through DynamicOps or through a network buffer. Change detection keeps one mark per
 * value. The base class stores the saved tag and compares it with a fresh serialization, while
 * subclasses store what readReadOnlyValue yields under Java-object ops and compare with
 * Objects.equals. Every check serializes the object again, so its cost grows with the size of the
 * NBT.
 */
package com.lowdragmc.lowdraglib2.syncdata.accessor.readonly;

import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.lowdraglib2.compat.network.codec.ByteBufCodecs;
import com.lowdragmc.lowdraglib2.compat.serialization.JavaOps;
import com.lowdragmc.lowdraglib2.core.mixins.accessor.DelegatingOpsAccessor;
import com.lowdragmc.lowdraglib2.syncdata.accessor.IMarkFunction;
import com.lowdragmc.lowdraglib2.syncdata.mark.MarkStrategies;
import com.mojang.serialization.DynamicOps;

import java.util.Objects;

import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.common.util.INBTSerializable;

import org.jetbrains.annotations.NotNull;

public class INBTSerializableReadOnlyAccessor implements IReadOnlyAccessor<INBTSerializable<?>>, IMarkFunction<INBTSerializable<?>, Object> {

    /**
     * Keeps the last serialized tag as the mark; updateMark returns null when a fresh tag equals
     * it and the fresh tag otherwise.
     */
    private record SavedTagMark() implements IMarkFunction<INBTSerializable<?>, Tag> {
        @Override
        public @NotNull Tag obtainManagedMark(@NotNull INBTSerializable<?> value) {
            return value.serializeNBT();
        }

        @Override
        public boolean areDifferent(@NotNull Tag managedMark, @NotNull INBTSerializable<?> value) {
            return !value.serializeNBT().equals(managedMark);
        }

        @Override
        public Tag updateMark(@NotNull Tag managedMark, @NotNull INBTSerializable<?> value) {
            var tag = value.serializeNBT();
            return tag.equals(managedMark) ? null : tag;
        }
    }

    // Subclasses derive their marks from readReadOnlyValue; the base class compares
    // the saved tag directly.
    private static final IMarkFunction<INBTSerializable<?>, Object> MARKS = MarkStrategies.orElse(new SavedTagMark());

    /**
     * True for any subclass, so an overridden readReadOnlyValue drives the marks instead of the
     * raw tag.
     */
    private boolean subclassed() {
        return getClass() != INBTSerializableReadOnlyAccessor.class;
    }

    /**
     * Reads through registry-aware Java-object ops over the frozen registries, so the mark is
     * whatever readReadOnlyValue returns under those ops.
     */
    private Object readValue(INBTSerializable<?> accessed) {
        return readReadOnlyValue(Platform.registryOps(JavaOps.INSTANCE, Platform.getFrozenRegistry()), accessed);
    }

    @Override
    public boolean test(Class<?> type) {
        return INBTSerializable.class.isAssignableFrom(type);
    }

    @Override
    public @NotNull Object obtainManagedMark(@NotNull INBTSerializable<?> value) {
        return subclassed() ? readValue(value) : MARKS.obtainManagedMark(value);
    }

    @Override
    public boolean areDifferent(@NotNull Object managedMark, @NotNull INBTSerializable<?> value) {
        return subclassed() ? !Objects.equals(managedMark, readValue(value)) : MARKS.areDifferent(managedMark, value);
    }

    @Override
    public Object updateMark(@NotNull Object managedMark, @NotNull INBTSerializable<?> value) {
        // Subclasses use the interface's default update, while the base class uses the saved-tag
        // mark.
        return subclassed() ? IMarkFunction.super.updateMark(managedMark, value) : MARKS.updateMark(managedMark, value);
    }

    @Override
    public <T> T readReadOnlyValue(DynamicOps<T> op, @NotNull INBTSerializable<?> accessed) {
        var tag = accessed.serializeNBT();
        // Also matches ops that wrap NbtOps as their delegate, so the tag is returned as it is and
        // never converted.
        if (op == NbtOps.f_128958_ || op instanceof DelegatingOpsAccessor<?> accessor && accessor.getDelegate() == NbtOps.f_128958_) {
            // if the op is NbtOps, we can directly return the NBT
            return (T) tag;
        }
        return NbtOps.f_128958_.convertTo(op, tag);
    }

    @Override
    public <T> void writeReadOnlyValue(DynamicOps<T> op, INBTSerializable<?> accessed, T nbt) {
        Tag tag;
        if (op == NbtOps.f_128958_ || op instanceof DelegatingOpsAccessor<?> accessor && accessor.getDelegate() == NbtOps.f_128958_) {
            // if the op is NbtOps, we can directly use the Tag
            tag = (Tag) nbt;
        } else {
            // Any other format is converted into a Tag first, because deserializeNBT takes only
            // NBT.
            tag = op.convertTo(NbtOps.f_128958_, nbt);
        }
        ((INBTSerializable) accessed).deserializeNBT(tag);
    }

    @Override
    public void readReadOnlyValueToStream(FriendlyByteBuf buffer, @NotNull INBTSerializable<?> accessed) {
        ByteBufCodecs.TRUSTED_TAG.encode(buffer, accessed.serializeNBT());
    }

    @Override
    public void writeReadOnlyValueFromStream(FriendlyByteBuf buffer, @NotNull INBTSerializable<?> accessed) {
        // A null decoded tag leaves the object as it was instead of resetting it.
        var nbt = ByteBufCodecs.TRUSTED_TAG.decode(buffer);
        if (nbt != null) {
            ((INBTSerializable) accessed).deserializeNBT(nbt);
        }
    }
}
