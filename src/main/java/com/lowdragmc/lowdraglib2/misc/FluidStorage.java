/*
 * Saves a tank's capacity next to its fluid, and sends the save and load calls that take no
 * registry through the versions that take a registry lookup.
 */
package com.lowdragmc.lowdraglib2.misc;

import com.lowdragmc.lowdraglib2.Platform;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.fluids.capability.templates.FluidTank;

/**
 * A fluid tank that saves its capacity beside its fluid.
 */
public class FluidStorage extends FluidTank implements INBTSerializable<CompoundTag> {

    public FluidStorage(int capacity) {
        super(capacity);
    }

    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        var tag = writeToNBT(new CompoundTag());
        // Written after the fluid, so the capacity sits in the same tag as the fluid's own keys.
        tag.m_128405_("Capacity", capacity);
        return tag;
    }

    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
        readFromNBT(tag);
        // A tag without Capacity leaves the capacity the constructor set.
        if (tag.m_128441_("Capacity")) capacity = tag.m_128451_("Capacity");
    }

    /** Goes through {@link #serializeNBT(HolderLookup.Provider)}, so subclasses override that one. */
    @Override
    public CompoundTag serializeNBT() {
        return serializeNBT(Platform.getFrozenRegistry());
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        deserializeNBT(Platform.getFrozenRegistry(), tag);
    }
}
