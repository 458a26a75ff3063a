package com.lowdragmc.lowdraglib2.compat.network;

import net.minecraft.world.entity.player.Player;

/**
 * The context a payload is handled in on the receiving side.
 */
public interface IPayloadContext {
    Player player();
}
