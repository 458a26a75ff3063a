// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BlockEntityType (a stand-in, not the game's code).
// Block entities are made by their blocks (EntityBlock), so a type is only their registered identity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<?> f_58917_ = vanilla("furnace");
    public static final BlockEntityType<?> f_58918_ = vanilla("chest");

    private static BlockEntityType<?> vanilla(String name) {
        var type = new BlockEntityType<>();
        ForgeRegistries.BLOCK_ENTITY_TYPES.register(name, type);
        return type;
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        /** create */
        T m_155267_(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        /** of */
        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
            return new Builder<>();
        }

        /** build */
        public BlockEntityType<T> m_58966_(Object dataType) {
            return new BlockEntityType<>();
        }
    }
}
