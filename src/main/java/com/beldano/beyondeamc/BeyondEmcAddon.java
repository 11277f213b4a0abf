/*
 * Wires the addon into NeoForge when the mod is constructed: storage rules are registered first,
 * payload registration is hooked on the mod bus, and login, server-tick and server-stopping
 * listeners are attached to the game bus. Three payload types travel from client to server and two
 * from server to client, each paired with its codec and static handler. When a player logs in on
 * the server, any knowledge held back for them is flushed through EmcService.
 */
package com.beldano.beyondeamc;

import com.beldano.beyondeamc.emc.ClosureLearning;
import com.beldano.beyondeamc.emc.EmcService;
import com.beldano.beyondeamc.net.EmcClosurePayload;
import com.beldano.beyondeamc.net.EmcEnablePayload;
import com.beldano.beyondeamc.net.EmcHudPayload;
import com.beldano.beyondeamc.net.EmcUnbindPayload;
import com.beldano.beyondeamc.net.EmcVirtualSyncPayload;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@Mod(BeyondEmcAddon.MOD_ID)
public final class BeyondEmcAddon {
    public static final String MOD_ID = "beyond_emc_addon";

    public BeyondEmcAddon(IEventBus modEventBus) {
        // Runs inside the constructor, so the rules are in place before any listener registered
        // below can fire.
        EmcService.registerStorageRules();
        // RegisterPayloadHandlersEvent is raised on the mod event bus, unlike the player and
        // server events, which go to NeoForge.EVENT_BUS.
        modEventBus.addListener(this::registerPayloads);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(ClosureLearning::onServerTick);
        NeoForge.EVENT_BUS.addListener(ClosureLearning::onServerStopping);
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The version string given here applies to every payload registered through this
        // registrar.
        PayloadRegistrar registrar = event.registrar("1");
        // playToServer registrations accept packets sent by the client and run their handler on
        // the server side.
        registrar.playToServer(
                EmcClosurePayload.TYPE,
                EmcClosurePayload.STREAM_CODEC,
                (payload, context) -> EmcClosurePayload.handle(payload, context)
        );
        registrar.playToServer(
                EmcUnbindPayload.TYPE,
                EmcUnbindPayload.STREAM_CODEC,
                (payload, context) -> EmcUnbindPayload.handle(payload, context)
        );
        registrar.playToServer(
                EmcEnablePayload.TYPE,
                EmcEnablePayload.STREAM_CODEC,
                (payload, context) -> EmcEnablePayload.handle(payload, context)
        );
        // playToClient registrations carry server-to-client packets that update HUD and sync
        // state.
        registrar.playToClient(
                EmcHudPayload.TYPE,
                EmcHudPayload.STREAM_CODEC,
                (payload, context) -> EmcHudPayload.handle(payload, context)
        );
        registrar.playToClient(
                EmcVirtualSyncPayload.TYPE,
                EmcVirtualSyncPayload.STREAM_CODEC,
                (payload, context) -> EmcVirtualSyncPayload.handle(payload, context)
        );
    }

    private void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern match also narrows the type, because flushPendingKnowledge needs a
        // ServerPlayer.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            EmcService.flushPendingKnowledge(serverPlayer);
        }
    }
}
