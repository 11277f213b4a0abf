package com.beldano.beyondeamc.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S2C: carries the data the client needs to render the info-panel EMC rows.
 *
 * @see EmcClientState#set(int, boolean, boolean, String)
 */
public record EmcHudPayload(
        /** Menu container ID this snapshot was built for. */
        int containerId,
        /** Whether the container has a tracked BD Net menu. */
        boolean tracked,
        /** Whether that network has a bound EMC link. */
        boolean linked,
        /** Formatted EMC quantity for the info panel. */
        String emcText
) implements CustomPacketPayload {

    public static final Type<EmcHudPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("beyond_emc_addon", "emc_hud_state")
    );

    /**
     * The order of codec pairs fixes the wire order. Both sides decode with this same codec, so
     * reordering or adding fields changes the format.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EmcHudPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, EmcHudPayload::containerId,
            ByteBufCodecs.BOOL, EmcHudPayload::tracked,
            ByteBufCodecs.BOOL, EmcHudPayload::linked,
            ByteBufCodecs.STRING_UTF8, EmcHudPayload::emcText,
            EmcHudPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Client-side handler: writes the incoming snapshot into {@link EmcClientState}. */
    public static void handle(EmcHudPayload payload, IPayloadContext context) {
        // Applied on the client main thread, so the render and click mixins never see a
        // half-updated state.
        context.enqueueWork(() -> EmcClientState.set(payload.containerId, payload.tracked, payload.linked,
                payload.emcText));
    }
}
