// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Blocks (a stand-in, not the game's code).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    public static final Block f_50016_ = register("air", 0);
    public static final Block f_50069_ = register("stone", 1.5F);
    public static final Block f_50440_ = register("grass_block", 0.6F);
    public static final Block f_50493_ = register("dirt", 0.5F);
    public static final Block f_50075_ = register("iron_block", 5);

    private static Block register(String name, float destroyTime) {
        var block = new Block(BlockBehaviour.Properties.m_284310_().m_155954_(destroyTime));
        ForgeRegistries.BLOCKS.register(name, block);
        return block;
    }
}
