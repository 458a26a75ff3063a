// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item (a stand-in, not the game's code).
package net.minecraft.world.item;

import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    /** The registry path, as the game prints an item. */
    @Override
    public String toString() {
        return ForgeRegistries.ITEMS.getKey(this).m_135815_();
    }
}
