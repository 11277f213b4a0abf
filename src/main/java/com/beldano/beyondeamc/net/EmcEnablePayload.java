/*
 * Client-to-server request with no body, registered under a fixed id and encoded by a unit codec
 * that decodes to one shared instance. On receipt, the handler queues work that checks the sender
 * is a server player with a DimensionsNetMenu open. It then asks EmcService to enable EMC for that
 * menu.
 */
package com.beldano.beyondeamc.net;

import com.beldano.beyondeamc.emc.EmcService;
import com.wintercogs.beyonddimensions.common.menu.DimensionsNetMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S: enable EMC on the network of the player's open Net menu.
 */
public record EmcEnablePayload() implements CustomPacketPayload {

    public static final Type<EmcEnablePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("beyond_emc_addon", "emc_enable")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, EmcEnablePayload> STREAM_CODEC = StreamCodec.unit(new EmcEnablePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Server-side handler: binds an EMC link to the container's network. */
    public static void handle(EmcEnablePayload payload, IPayloadContext context) {
        // enqueueWork defers the body to the main thread, so reading containerMenu and changing
        // network state do not happen on the network thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (!(player.containerMenu instanceof DimensionsNetMenu menu)) return;
            EmcService.enableNetwork(menu, player);
        });
    }
}
