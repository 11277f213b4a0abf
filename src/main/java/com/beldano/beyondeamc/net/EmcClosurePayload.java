package com.beldano.beyondeamc.net;

import com.beldano.beyondeamc.emc.ClosureLearning;
import com.wintercogs.beyonddimensions.common.menu.DimensionsNetMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S: start a learning pass over the bound EMC network.
 *
 * <p>Dispatches on the server side to
 * {@link com.beldano.beyondeamc.emc.ClosureLearning#start}.
 */
public record EmcClosurePayload()
        implements CustomPacketPayload {

    /**
     * The client and server must register the same type ID for this payload to be routed.
     */
    public static final Type<EmcClosurePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("beyond_emc_addon", "learn_network_closure")
    );

    /**
     * The unit codec writes no bytes. Decoding always yields this one shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EmcClosurePayload> STREAM_CODEC = StreamCodec.unit(new EmcClosurePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Server-side handler: starts a closure pass over the network the player
     * currently has open. No-op when the player is not in a Net menu.
     *
     * @param payload the payload (carries no data)
     * @param context network dispatch context
     */
    public static void handle(EmcClosurePayload payload, IPayloadContext context) {
        // enqueueWork defers the body to the main thread, so the menu and store are not touched
        // from the network thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The target is whatever menu the player has open on the server. The payload carries
            // no container or network ID.
            if (!(player.containerMenu instanceof DimensionsNetMenu netMenu)) return;
            ClosureLearning.start(netMenu, player);
        });
    }
}
