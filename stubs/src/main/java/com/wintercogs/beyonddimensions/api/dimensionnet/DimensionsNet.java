// Stand-in for Beyond Dimensions' DimensionsNet: a numbered storage net with an optional owner.
package com.wintercogs.beyonddimensions.api.dimensionnet;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.player.Player;

public class DimensionsNet {
    private static final List<DimensionsNet> NETS = new CopyOnWriteArrayList<>();
    private final int id;
    private final UUID owner;
    private final UnifiedStorage storage = new UnifiedStorage(this);

    public DimensionsNet(int id, UUID owner) {
        this.id = id;
        this.owner = owner;
        NETS.add(this);
    }

    /** The net the player owns, or null. */
    public static DimensionsNet getNetFromPlayer(Player player) {
        for (DimensionsNet net : NETS) {
            if (player.getUUID().equals(net.owner)) return net;
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public UUID getOwner() {
        return owner;
    }

    public UnifiedStorage getUnifiedStorage() {
        return storage;
    }
}
