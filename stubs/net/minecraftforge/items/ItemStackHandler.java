// Stand-in for Forge 1.20.1's net.minecraftforge.items.ItemStackHandler (a stand-in, not Forge's code).
package net.minecraftforge.items;

import java.util.Arrays;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.INBTSerializable;

public class ItemStackHandler implements INBTSerializable<CompoundTag> {
    private ItemStack[] stacks;

    public ItemStackHandler() {
        this(1);
    }

    public ItemStackHandler(int size) {
        setSize(size);
    }

    public void setSize(int size) {
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.f_41583_);
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        stacks[slot] = stack;
        onContentsChanged(slot);
    }

    public int getSlots() {
        return stacks.length;
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    @Override
    public CompoundTag serializeNBT() {
        var list = new ListTag();
        for (int i = 0; i < stacks.length; i++) {
            if (!stacks[i].m_41619_()) {
                var itemTag = new CompoundTag();
                itemTag.m_128405_("Slot", i);
                list.add(stacks[i].m_41739_(itemTag));
            }
        }
        var nbt = new CompoundTag();
        nbt.m_128365_("Items", list);
        nbt.m_128405_("Size", stacks.length);
        return nbt;
    }

    /**
     * Forge calls onLoad once the slots are read, but this stub has no such hook.
     */
    @Override
    public void deserializeNBT(CompoundTag nbt) {
        setSize(nbt.m_128425_("Size", 3) ? nbt.m_128451_("Size") : stacks.length);
        var list = nbt.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            var itemTag = list.m_128728_(i);
            int slot = itemTag.m_128451_("Slot");
            if (slot >= 0 && slot < stacks.length) stacks[slot] = ItemStack.m_41712_(itemTag);
        }
    }

    protected void onContentsChanged(int slot) {
    }
}
