package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.client.scene.ISceneBlockRenderHook;
import com.lowdragmc.lowdraglib2.client.scene.WorldSceneRenderer;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.Collection;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A 3D view of a level's blocks filling the element, drawn by its {@link WorldSceneRenderer}, which
 * is released when the element is removed. {@link #createScene} comes first.
 */
public class Scene extends UIElement {
    @Nullable
    private WorldSceneRenderer renderer;

    public Scene() {
        addEventListener("removed", e -> {
            if (renderer != null) renderer.releaseResource();
        });
    }

    /** Shows the level, releasing the renderer of an earlier one. */
    public Scene createScene(Level world) {
        if (renderer != null) renderer.releaseResource();
        renderer = new WorldSceneRenderer(world);
        return this;
    }

    public Scene setRenderedCore(Collection<BlockPos> blocks, @Nullable ISceneBlockRenderHook hook) {
        renderer.setRenderedCore(blocks, hook);
        return this;
    }

    /** Compiles the blocks into buffers kept between frames, as this scene always does. */
    public Scene useCacheBuffer() {
        return this;
    }

    /** Compiles on the render thread, a few blocks a frame, instead of on a build thread. */
    public Scene syncCompile() {
        renderer.syncCompile();
        return this;
    }

    @Nullable
    public WorldSceneRenderer getRenderer() {
        return renderer;
    }

    @Override
    protected void drawContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (renderer != null) renderer.render(graphics, getPositionX(), getPositionY(), getSizeWidth(), getSizeHeight(), partialTick);
    }
}
