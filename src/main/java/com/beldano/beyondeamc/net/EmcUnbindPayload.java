/*
 * Client-to-server request carrying no data; the unit codec writes nothing and decodes to one
 * shared instance. Its handler, run later via enqueueWork, ignores senders that are not server
 * players or have no DimensionsNetMenu open. Otherwise, it passes the menu and player to
 * EmcService's unbind.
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
 * C2S: clear the EMC link for a Beyond Dimensions network.
 *
 * @see EmcService#unbindNetwork
 */
public record EmcUnbindPayload() implements CustomPacketPayload {

    public static final Type<EmcUnbindPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("beyond_emc_addon", "emc_unbind")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, EmcUnbindPayload> STREAM_CODEC = StreamCodec.unit(new EmcUnbindPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Server-side handler: unbinds the container's EMC network. */
    public static void handle(EmcUnbindPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The menu comes from the player's current container when the work runs, not from the
            // packet, so if the Net screen was closed by then this check fails and nothing
            // happens.
            if (!(player.containerMenu instanceof DimensionsNetMenu menu)) return;
            EmcService.unbindNetwork(menu, player);
        });
    }
}
