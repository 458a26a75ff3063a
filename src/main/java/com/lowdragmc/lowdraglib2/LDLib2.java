/*
 * Mod entry point: Forge constructs it once, and it builds the proxy for the physical side; id()
 * makes resource locations in the mod's namespace.
 */
package com.lowdragmc.lowdraglib2;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(LDLib2.MOD_ID)
public class LDLib2 {
    public static final String MOD_ID = "ldlib2";
    public static final Logger LOGGER = LoggerFactory.getLogger("LDLib2");

    public LDLib2() {
        // Only one proxy is built per side.
        if (FMLEnvironment.dist == Dist.CLIENT) new ClientProxy(); else new CommonProxy();
    }

    public static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }
}
