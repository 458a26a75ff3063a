// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item (a stand-in, not the game's code).
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    public Item(Properties properties) {
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    /** The registry path, as the game prints an item. */
    @Override
    public String toString() {
        var key = ForgeRegistries.ITEMS.getKey(this);
        return key == null ? super.toString() : key.m_135815_();
    }

    public static class Properties {
    }
}
