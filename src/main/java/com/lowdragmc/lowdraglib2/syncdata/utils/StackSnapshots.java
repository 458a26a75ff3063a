package com.lowdragmc.lowdraglib2.syncdata.utils;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fluids.FluidStack;

/**
 * Copies of {@link ItemStack} and {@link FluidStack} whose tag, if they have one, is deep-copied.
 */
public final class StackSnapshots {

    private StackSnapshots() {}

    /**
     * A copy of {@code stack} whose tag is deep-copied when the stack has one.
     */
    public static ItemStack of(ItemStack stack) {
        // Only a stack that reports a tag gets one set on the copy, so a tagless stack's copy is
        // returned as it came.
        ItemStack copy = stack.m_41777_();
        if (stack.m_41782_()) {
            copy.m_41751_(stack.m_41783_().m_6426_());
        }
        return copy;
    }

    /**
     * A copy of {@code stack} whose tag is deep-copied when the fluid has one.
     */
    public static FluidStack of(FluidStack stack) {
        FluidStack copy = stack.copy();
        // Same rule for fluids: without a tag the plain copy is returned untouched.
        if (stack.hasTag()) {
            copy.setTag(stack.getTag().m_6426_());
        }
        return copy;
    }

}
