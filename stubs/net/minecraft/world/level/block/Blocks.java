// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Blocks (a stand-in, not the game's code).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Only these six blocks exist in this stub, each a plain Block made from empty properties.
 */
public class Blocks {
    public static final Block f_50016_ = register("air");
    public static final Block f_50069_ = register("stone");
    public static final Block f_50440_ = register("grass_block");
    public static final Block f_50493_ = register("dirt");
    public static final Block f_50075_ = register("iron_block");
    public static final Block f_50074_ = register("gold_block");

    private static Block register(String name) {
        var block = new Block(BlockBehaviour.Properties.m_284310_());
        ForgeRegistries.BLOCKS.register(name, block);
        return block;
    }
}
