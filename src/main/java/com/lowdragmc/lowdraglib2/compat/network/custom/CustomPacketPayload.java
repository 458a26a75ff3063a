package com.lowdragmc.lowdraglib2.compat.network.custom;

import net.minecraft.resources.ResourceLocation;

/**
 * A payload carried by a custom payload packet, identified on the wire by its type's id.
 */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {}
}
