// Mixin host: starts the stand-in game with the mod loaded (mixins are woven by MixinAgent): an integrated server,
// its client and one player on both, as single player does. Used by the example and the tests.
package standin;

import com.wintercogs.beyonddimensions.api.dimensionnet.DimensionsNet;
import com.wintercogs.beyonddimensions.client.ui.base.BdInventoryScreen;
import com.wintercogs.beyonddimensions.common.menu.DimensionsNetMenu;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.neoforged.fml.ModLoader;

public final class Host {
    private static int nextContainerId = 1;
    public final MinecraftServer server;
    public final Minecraft client;
    public final ServerPlayer player;

    /** A new world. */
    public Host() throws Exception {
        this(new HashMap<>());
    }

    /** Loads the mods (once a JVM), starts a server on the world's files and logs a new player in. */
    public Host(Map<String, CompoundTag> worldFiles) throws Exception {
        ModLoader.loadMods();
        server = new MinecraftServer(worldFiles);
        UUID id = UUID.randomUUID();
        client = new Minecraft(new LocalPlayer(id));
        player = new ServerPlayer(server, id);
        server.getPlayerList().placeNewPlayer(player);
    }

    /** Registers an item type. */
    public static <T extends Item> T item(String id, T item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse(id), item);
    }

    /** Opens the net's menu on the server and its screen on the client, as using the net's terminal does. */
    public DimensionsNetMenu openNet(DimensionsNet net) {
        int containerId = nextContainerId++;
        client.setScreen(new BdInventoryScreen<>(new DimensionsNetMenu(containerId, client.player, null)));
        DimensionsNetMenu menu = new DimensionsNetMenu(containerId, player, net.getUnifiedStorage());
        player.openMenu(menu);
        return menu;
    }
}
