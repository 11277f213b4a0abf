package com.beldano.beyondeamc.net;

import com.beldano.beyondeamc.emc.EmcService;
import com.wintercogs.beyonddimensions.common.menu.DimensionsCraftMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S payload: client asks the server to learn the open craft menu's network
 * closure. Carries no data — the menu is taken from the sender's open screen,
 * so a menu of any other type is ignored server-side.
 */
public final class EmcClosureMessage {

    public static final ResourceLocation ID = new ResourceLocation("beyond_emc_addon", "learn_network_closure");

    public EmcClosureMessage() {}

    public static EmcClosureMessage decode(FriendlyByteBuf buf) {
        return new EmcClosureMessage();
    }

    public static void encode(EmcClosureMessage msg, FriendlyByteBuf buf) {}

    public static void handle(EmcClosureMessage msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Queued so the menu lookup and learning run on the server thread, not the network thread
        // that decodes the packet.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Without a sending player there is no open menu to read, so the request is dropped.
            if (player == null) return;
            AbstractContainerMenu menu = player.containerMenu;
            if (menu instanceof DimensionsCraftMenu craftMenu) {
                EmcService.learnNetworkClosure(craftMenu, player);
            }
        });
        // Marked handled right away; the queued work has not run yet at this point.
        ctx.setPacketHandled(true);
    }
}
