// Stand-in for Minecraft's ServerPlayer: a player on the server, keeping the chat lines sent to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    /** Chat lines this player received, oldest first. */
    public final List<Component> chat = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, UUID uuid) {
        super(server.overworld(), uuid);
    }

    public void sendSystemMessage(Component message) {
        chat.add(message);
    }

    public void openMenu(AbstractContainerMenu menu) {
        closeContainer();
        containerMenu = menu;
    }
}
