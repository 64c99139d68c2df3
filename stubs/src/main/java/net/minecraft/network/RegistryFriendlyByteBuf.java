/* Stand-in for Minecraft's RegistryFriendlyByteBuf; the stand-in's registries are global, so it adds nothing. */
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
