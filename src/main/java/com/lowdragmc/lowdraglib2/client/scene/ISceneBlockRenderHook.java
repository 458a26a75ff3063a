package com.lowdragmc.lowdraglib2.client.scene;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Called by a {@link WorldSceneRenderer} as it compiles its blocks.
 */
public interface ISceneBlockRenderHook {
    /**
     * Before a block is drawn into a layer, with the consumer it is drawn through; on the build
     * thread of an async compile.
     */
    void applyVertexConsumerWrapper(Level world, BlockPos pos, BlockState state, WorldSceneRenderer.VertexConsumerWrapper wrapperBuffer, RenderType layer, float partialTicks);
}
