// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Block (a stand-in, not the game's code).
// Each block has one state, its default one.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    private final BlockState defaultState = new BlockState(this);

    public Block(BlockBehaviour.Properties properties) {
    }

    /** defaultBlockState */
    public final BlockState m_49966_() {
        return defaultState;
    }
}
