// Stand-in for Forge 1.20.1's net.minecraftforge.common.extensions.IForgeBlockEntity (a stand-in, not Forge's code).
package net.minecraftforge.common.extensions;

import net.minecraft.nbt.CompoundTag;

public interface IForgeBlockEntity {
    /** Called when the block entity joins a loaded level, or its chunk loads. */
    default void onLoad() {
    }

    /**
     * Called on the client copy with the update tag a chunk brought. Forge's default loads the tag
     * (BlockEntity.load), which no stand-in block entity reads, so here it does nothing.
     */
    default void handleUpdateTag(CompoundTag tag) {
    }

    /** Called when the block entity's chunk unloads. */
    default void onChunkUnloaded() {
    }
}
