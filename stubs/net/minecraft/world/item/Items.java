// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Items (a stand-in, not the game's code).
package net.minecraft.world.item;

import net.minecraftforge.registries.ForgeRegistries;

/**
 * Only these thirteen items exist in this stub, unlike the game's Items, which declares every
 * vanilla item.
 */
public class Items {
    public static final Item f_41852_ = register("air");
    public static final Item f_41905_ = register("stone");
    public static final Item f_42398_ = register("stick");
    public static final Item f_42410_ = register("apple");
    public static final Item f_42413_ = register("coal");
    public static final Item f_42415_ = register("diamond");
    public static final Item f_42416_ = register("iron_ingot");
    public static final Item f_42417_ = register("gold_ingot");
    public static final Item f_42451_ = register("redstone");
    public static final Item f_42534_ = register("lapis_lazuli");
    public static final Item f_42616_ = register("emerald");
    public static final Item f_42692_ = register("quartz");
    public static final Item f_151052_ = register("copper_ingot");

    private static Item register(String name) {
        var item = new Item();
        ForgeRegistries.ITEMS.register(name, item);
        return item;
    }
}
