// Stand-in for Forge 1.20.1's net.minecraftforge.common.extensions.IForgeBlockEntity (a stand-in, not Forge's code).
package net.minecraftforge.common.extensions;

public interface IForgeBlockEntity {
    /** Called when the block entity joins a loaded level, or its chunk loads. */
    default void onLoad() {
    }

    /** Called when the block entity's chunk unloads. */
    default void onChunkUnloaded() {
    }
}
