/* Stand-in for Minecraft's ServerPlayer: a connection and the system messages it was sent. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    /** Messages in the order sent; action-bar ones are marked. */
    public final List<String> messages = new ArrayList<>();

    public ServerPlayer(ServerLevel level) {
        super(EntityTypes.PLAYER, level);
    }

    public void sendSystemMessage(Component message, boolean actionBar) {
        messages.add((actionBar ? "[action bar] " : "") + message.getString());
    }
}
