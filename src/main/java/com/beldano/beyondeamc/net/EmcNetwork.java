package com.beldano.beyondeamc.net;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * EMC-Addon network channel. Currently carries one message: the client asking
 * the server to learn the open craft menu's network closure.
 */
public final class EmcNetwork {

    private static final String VERSION = "1";

    /**
     * Both sides accept only an exact match of VERSION, so changing any message layout needs a new
     * VERSION.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("beyond_emc_addon", "main"),
            () -> VERSION,
            v -> VERSION.equals(v),
            v -> VERSION.equals(v));

    private EmcNetwork() {}

    public static void register() {
        // Discriminator 0 must match on both sides; add further messages with new ids.
        CHANNEL.registerMessage(0, EmcClosureMessage.class,
                EmcClosureMessage::encode, EmcClosureMessage::decode, EmcClosureMessage::handle);
    }
}
