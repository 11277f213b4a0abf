// Stand-in for Minecraft's LocalPlayer: the client's own player. Closing a menu tells the integrated server,
// as the vanilla close packet would.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class LocalPlayer extends Player {
    public LocalPlayer(UUID uuid) {
        super(new Level(true), uuid);
    }

    @Override
    public void closeContainer() {
        super.closeContainer();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer onServer = server == null ? null : server.getPlayerList().getPlayer(getUUID());
        if (onServer != null) onServer.closeContainer();
    }
}
