/*
 * Hands JEI a plugin id and, once JEI's runtime comes up, keeps it in a static field that other
 * code can read.
 */
package com.lowdragmc.lowdraglib2.integration.xei.jei;

import com.lowdragmc.lowdraglib2.LDLib2;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The mod's JEI plugin: keeps JEI's runtime once it is up.
 */
@JeiPlugin
public class LDLibJEIPlugin implements IModPlugin {
    /**
     * Null until JEI calls onRuntimeAvailable; each later call replaces it.
     */
    @Nullable
    public static IJeiRuntime jeiRuntime;

    @Override
    public ResourceLocation getPluginUid() {
        return LDLib2.id("jei_plugin");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        jeiRuntime = runtime;
    }
}
