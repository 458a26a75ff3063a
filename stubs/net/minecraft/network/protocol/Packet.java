// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.Packet (the listener type is left unbounded here; no
// caller writes a packet, so it has no members).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
