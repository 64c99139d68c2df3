/* Stand-in for Fabric API's client connection events. */
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientPlayConnectionEvents {
    private ClientPlayConnectionEvents() {}

    public static final Event<Disconnect> DISCONNECT = new Event<>();

    @FunctionalInterface
    public interface Disconnect {
        /** The handler is the closed connection; the stand-in has no connection object and passes null. */
        void onPlayDisconnect(Object handler, Minecraft client);
    }
}
