package com.lowdragmc.lowdraglib2.registry;

import net.minecraftforge.fml.loading.FMLLoader;

/**
 * Where a registered entry counts: everywhere, or only in a development environment.
 */
public enum RegistrationEnvironment {
    ALL,
    DEV_ONLY;

    public boolean isActive() {
        return this == ALL || !FMLLoader.isProduction();
    }
}
