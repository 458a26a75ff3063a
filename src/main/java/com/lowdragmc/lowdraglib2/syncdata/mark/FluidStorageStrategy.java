package com.lowdragmc.lowdraglib2.syncdata.mark;

import com.lowdragmc.lowdraglib2.misc.FluidStorage;
import com.lowdragmc.lowdraglib2.syncdata.utils.StackSnapshots;

import net.minecraft.core.HolderLookup;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.NotNull;

/**
 * Marks a {@link FluidStorage} by a snapshot of its fluid and its capacity. Only applies to types
 * that keep the standard {@code serializeNBT(HolderLookup.Provider)}, {@code getFluid()} and
 * {@code getCapacity()} implementations.
 */
final class FluidStorageStrategy implements IMarkStrategy<FluidStorage, FluidStorageStrategy.Mark> {

    /**
     * Capacity is part of the mark, so resizing a tank is detected even when its fluid is
     * unchanged.
     */
    record Mark(FluidStack fluid, int capacity) {}

    @Override
    public boolean test(Class<?> type) {
        // isDeclaredBy demands the exact declaring class, so a subclass overriding any of these
        // methods is not handled here and falls to a later strategy or the fallback.
        return FluidStorage.class.isAssignableFrom(type)
                && MarkStrategies.isDeclaredBy(type, FluidStorage.class, "serializeNBT", HolderLookup.Provider.class)
                && MarkStrategies.isDeclaredBy(type, FluidTank.class, "getFluid")
                && MarkStrategies.isDeclaredBy(type, FluidTank.class, "getCapacity");
    }

    @Override
    public @NotNull Mark obtainManagedMark(@NotNull FluidStorage value) {
        return new Mark(StackSnapshots.of(value.getFluid()), value.getCapacity());
    }

    @Override
    public boolean areDifferent(@NotNull Mark mark, @NotNull FluidStorage value) {
        // The cheap capacity check runs first; the fluid comparison only runs when capacities
        // match.
        return mark.capacity != value.getCapacity() || !mark.fluid.isFluidStackIdentical(value.getFluid());
    }
}
