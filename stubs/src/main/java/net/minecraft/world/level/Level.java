// Stand-in for Minecraft's Level: knows only which side it lives on.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;

public class Level {
    private final boolean clientSide;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    /** The server running this level; null on the client. */
    public MinecraftServer getServer() {
        return null;
    }
}
