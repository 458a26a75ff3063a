package com.lowdragmc.lowdraglib2.client.scene;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/**
 * Draws chosen blocks of a level into a box of the GUI, seen from above a corner through an
 * orthographic camera. The blocks are compiled once into a vertex buffer per layer: on a build
 * thread, or with sync compile on the render thread a few blocks a frame. A compile that is
 * replaced or released stops at its next block and is dropped; only the render thread touches GL,
 * and only for the current compile.
 */
public class WorldSceneRenderer {
    private final Level world;
    private final Map<RenderType, VertexBuffer> buffers = new HashMap<>();
    private List<BlockPos> blocks = List.of();
    @Nullable
    private ISceneBlockRenderHook hook;
    private boolean syncCompile, dirty = true;
    private int maxBlocksPerFrame = Integer.MAX_VALUE;
    @Nullable
    private Compile compile;
    private Vector3f center = new Vector3f();
    private float radius = 1;

    public WorldSceneRenderer(Level world) {
        this.world = world;
    }

    /** The blocks to draw, and a hook told of each as it is compiled; compiles them anew. */
    public void setRenderedCore(Collection<BlockPos> blocks, @Nullable ISceneBlockRenderHook hook) {
        this.blocks = List.copyOf(blocks);
        this.hook = hook;
        var min = new Vector3f(Float.MAX_VALUE);
        var max = new Vector3f(-Float.MAX_VALUE);
        for (var pos : blocks) {
            var corner = new Vector3f(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            min.min(corner);
            max.max(corner.add(1, 1, 1));
        }
        center = new Vector3f(min).add(max).mul(0.5f);
        radius = min.distance(max) / 2;
        recompile();
    }

    /** Compiles on the render thread instead of a build thread. */
    public void syncCompile() {
        syncCompile = true;
        recompile();
    }

    public void setSyncCompileMaxBlocksPerFrame(int maxBlocksPerFrame) {
        this.maxBlocksPerFrame = maxBlocksPerFrame;
    }

    /** Whether a compile is due or running; its buffers replace the drawn ones once it ends. */
    public boolean isCompiling() {
        return dirty || compile != null;
    }

    /** Stops the running compile; the next frame starts another. */
    private void recompile() {
        if (compile != null) compile.cancelled = true;
        compile = null;
        dirty = true;
    }

    /** Stops any compile and frees the buffers; drawing again compiles anew. */
    public void releaseResource() {
        recompile();
        buffers.values().forEach(VertexBuffer::close);
        buffers.clear();
    }

    /** On the render thread: advances or finishes the compile, then draws the box's blocks. */
    public void render(GuiGraphics graphics, float x, float y, float width, float height, float partialTicks) {
        if (dirty) {
            dirty = false;
            var started = compile = new Compile(partialTicks);
            if (started.async) {
                var thread = new Thread(() -> started.done = started.step(Integer.MAX_VALUE), "LDLib Scene Compile");
                thread.setDaemon(true);
                thread.start();
            }
        }
        var current = compile;
        if (current != null && !current.async) current.done = current.step(maxBlocksPerFrame);
        if (current != null && current.done) {
            compile = null;
            buffers.values().forEach(VertexBuffer::close);
            buffers.clear();
            current.builders.forEach((layer, builder) -> {
                var buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
                buffer.m_85921_();
                buffer.m_231221_(builder.m_231175_());
                VertexBuffer.m_85931_();
                buffers.put(layer, buffer);
            });
        }
        graphics.m_280588_((int) x, (int) y, (int) Math.ceil(x + width), (int) Math.ceil(y + height));
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
        float scale = Math.min(width, height) / (2 * radius);
        var modelView = new Matrix4f(RenderSystem.getModelViewMatrix()).mul(graphics.m_280168_().m_85850_().m_252922_())
                .translate(x + width / 2, y + height / 2, 0).scale(scale, -scale, scale)
                .rotateX((float) Math.toRadians(30)).rotateY((float) Math.toRadians(-45)).translate(-center.x, -center.y, -center.z);
        for (var layer : RenderType.m_110506_()) {
            var buffer = buffers.get(layer);
            if (buffer == null) continue;
            layer.m_110185_();
            buffer.m_85921_();
            buffer.m_253207_(modelView, RenderSystem.getProjectionMatrix(), RenderSystem.getShader());
            VertexBuffer.m_85931_();
            layer.m_110188_();
        }
        graphics.m_280618_();
    }

    /** One pass over the blocks as they were when it began, layer by layer, into buffers of its own. */
    private final class Compile {
        private final List<BlockPos> blocks = WorldSceneRenderer.this.blocks;
        @Nullable
        private final ISceneBlockRenderHook hook = WorldSceneRenderer.this.hook;
        private final boolean async = !syncCompile;
        private final float partialTicks;
        private final Map<RenderType, BufferBuilder> builders = new HashMap<>();
        private final VertexConsumerWrapper wrapper = new VertexConsumerWrapper();
        private final PoseStack pose = new PoseStack();
        private final RandomSource random = RandomSource.m_216327_();
        private int layer, index;
        private volatile boolean cancelled, done;

        private Compile(float partialTicks) {
            this.partialTicks = partialTicks;
        }

        /** Draws up to {@code max} more blocks; true once all are, false while some are left or when cancelled. */
        private boolean step(int max) {
            var layers = RenderType.m_110506_();
            var blockRenderer = Minecraft.m_91087_().m_91289_();
            for (; layer < layers.size(); layer++, index = 0) {
                var type = layers.get(layer);
                for (; index < blocks.size(); index++) {
                    var pos = blocks.get(index);
                    var state = world.m_8055_(pos);
                    if (ItemBlockRenderTypes.m_109282_(state) != type) continue;
                    if (cancelled || max-- <= 0) return false;
                    wrapper.builder = builders.computeIfAbsent(type, t -> {
                        var builder = new BufferBuilder(256);
                        builder.m_166779_(t.m_173186_(), t.m_110508_());
                        return builder;
                    });
                    if (hook != null) hook.applyVertexConsumerWrapper(world, pos, state, wrapper, type, partialTicks);
                    pose.m_85836_();
                    pose.m_252880_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
                    blockRenderer.m_234355_(state, pos, world, pose, wrapper, false, random);
                    pose.m_85849_();
                }
            }
            return true;
        }
    }

    /** The consumer blocks are compiled through, passing their vertices to the layer's buffer. */
    public static class VertexConsumerWrapper implements VertexConsumer {
        private VertexConsumer builder;

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            builder.m_5483_(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            builder.m_6122_(r, g, b, a);
            return this;
        }

        @Override
        public void m_5752_() {
            builder.m_5752_();
        }
    }
}
