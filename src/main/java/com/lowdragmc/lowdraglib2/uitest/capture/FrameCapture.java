package com.lowdragmc.lowdraglib2.uitest.capture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the game's picture back: the main render target as an image, top row first, in
 * framebuffer pixels.
 */
@OnlyIn(Dist.CLIENT)
public final class FrameCapture {
    private FrameCapture() {}

    /** The last drawn frame; read on the render thread (at once when called there). */
    public static NativeImage grab() {
        var mc = Minecraft.m_91087_();
        return CompletableFuture.supplyAsync(() -> Screenshot.m_92279_(mc.m_91385_()), mc).join();
    }

    public static void closeQuietly(@Nullable NativeImage image) {
        if (image == null) return;
        try {
            image.close();
        } catch (RuntimeException ignored) {
        }
    }
}
