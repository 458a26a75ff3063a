// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockState (a stand-in, not the game's code).
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockState {
    /** CODEC: {Name: block id}; stand-in states have no properties. */
    public static final Codec<BlockState> f_61039_ = Codec.unboundedMap(Codec.STRING, ResourceLocation.f_135803_).comapFlatMap(
            map -> Optional.ofNullable(map.get("Name")).map(ForgeRegistries.BLOCKS::getValue)
                    .map(block -> DataResult.success(block.m_49966_())).orElseGet(() -> DataResult.error(() -> "Unknown block state " + map)),
            state -> Map.of("Name", ForgeRegistries.BLOCKS.getKey(state.m_60734_())));

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    /** getBlock */
    public Block m_60734_() {
        return block;
    }

    /** hasBlockEntity */
    public boolean m_155947_() {
        return block instanceof EntityBlock;
    }
}
