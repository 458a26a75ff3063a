// Stand-in for Forge 1.20.1's net.minecraftforge.common.util.INBTSerializable (a stand-in, not Forge's code).
package net.minecraftforge.common.util;

import net.minecraft.nbt.Tag;

public interface INBTSerializable<T extends Tag> {
    T serializeNBT();

    void deserializeNBT(T nbt);
}
