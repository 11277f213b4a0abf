// Stand-in for NeoForge's PacketDistributor: sends between the client and the integrated server of this JVM.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the client; the server-side context player is the client's player on the server. */
    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = ServerLifecycleHooks.getCurrentServer().getPlayerList()
                .getPlayer(Minecraft.getInstance().player.getUUID());
        NetworkRegistry.deliver(payload, true, sender);
    }

    /** Reaches the player only when it is this client's player; other players have no client here. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.player != null && client.player.getUUID().equals(player.getUUID())) {
            NetworkRegistry.deliver(payload, false, client.player);
        }
    }
}
