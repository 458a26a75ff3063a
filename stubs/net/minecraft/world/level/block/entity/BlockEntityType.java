// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BlockEntityType (a stand-in, not the game's code).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<?> f_58917_ = vanilla("furnace");
    public static final BlockEntityType<?> f_58918_ = vanilla("chest");

    private final BlockEntitySupplier<? extends T> factory;

    private BlockEntityType(BlockEntitySupplier<? extends T> factory) {
        this.factory = factory;
    }

    /** A vanilla type whose entities are plain block entities, as the stand-in has none of the vanilla machines. */
    private static BlockEntityType<?> vanilla(String name) {
        BlockEntityType<?>[] self = new BlockEntityType<?>[1];
        self[0] = Builder.m_155273_((pos, state) -> new BlockEntity(self[0], pos, state) {}).m_58966_(null);
        ForgeRegistries.BLOCK_ENTITY_TYPES.register(name, self[0]);
        return self[0];
    }

    /** create */
    public T m_155264_(BlockPos pos, BlockState state) {
        return factory.m_155267_(pos, state);
    }

    @Override
    public String toString() {
        return "BlockEntityType{" + ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(this) + "}";
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        /** create */
        T m_155267_(BlockPos pos, BlockState state);
    }

    /** The stand-in does not check which blocks a type's entities sit on, so the valid blocks are not kept. */
    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;

        private Builder(BlockEntitySupplier<? extends T> factory) {
            this.factory = factory;
        }

        /** of */
        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
            return new Builder<>(factory);
        }

        /** build: the data fixer type is unused (the game's callers pass null). */
        public BlockEntityType<T> m_58966_(Object dataType) {
            return new BlockEntityType<>(factory);
        }
    }
}
