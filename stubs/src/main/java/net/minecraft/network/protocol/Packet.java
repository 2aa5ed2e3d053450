// Stand-in for Minecraft 26.x Packet: a message the integrated server hands the client as a plain object.
package net.minecraft.network.protocol;

public interface Packet<T> {
    void handle(T listener);
}
