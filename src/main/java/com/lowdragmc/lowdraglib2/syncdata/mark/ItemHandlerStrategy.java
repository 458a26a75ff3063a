/*
 * Snapshots every slot of an item stack handler into an array, then compares that array slot by
 * slot with the live handler to tell whether its contents changed. The registry uses it only for
 * types that pass test, and the array built by obtainManagedMark is the mark that areDifferent
 * later checks.
 */
package com.lowdragmc.lowdraglib2.syncdata.mark;

import com.lowdragmc.lowdraglib2.syncdata.utils.StackSnapshots;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Marks an {@link ItemStackHandler} by a snapshot of all its stacks. Only applies to types that keep
 * the standard {@code serializeNBT()}, {@code getSlots()} and
 * {@code getStackInSlot(int)} implementations.
 */
final class ItemHandlerStrategy implements IMarkStrategy<ItemStackHandler, ItemStack[]> {

    @Override
    public boolean test(Class<?> type) {
        // Each lookup must resolve to ItemStackHandler itself, so any override or failed lookup
        // makes the strategy decline the type.
        return ItemStackHandler.class.isAssignableFrom(type)
                && MarkStrategies.isDeclaredBy(type, ItemStackHandler.class, "serializeNBT")
                && MarkStrategies.isDeclaredBy(type, ItemStackHandler.class, "getSlots")
                && MarkStrategies.isDeclaredBy(type, ItemStackHandler.class, "getStackInSlot", int.class);
    }

    @Override
    public ItemStack @NotNull [] obtainManagedMark(@NotNull ItemStackHandler value) {
        // One entry per slot, so a zero-slot handler yields an empty array.
        var stacks = new ItemStack[value.getSlots()];
        for (int i = 0; i < stacks.length; i++) {
            stacks[i] = StackSnapshots.of(value.getStackInSlot(i));
        }
        return stacks;
    }

    @Override
    public boolean areDifferent(ItemStack @NotNull [] mark, @NotNull ItemStackHandler value) {
        // A resized handler counts as changed before any slot is compared, which also keeps the
        // index valid for both sizes.
        if (mark.length != value.getSlots()) return true;
        for (int i = 0; i < mark.length; i++) {
            if (!ItemStack.m_41728_(mark[i], value.getStackInSlot(i))) return true;
        }
        return false;
    }
}
