// Stand-in for Minecraft's server: one level, its players and recipes. Each tick broadcasts the open menus and
// posts NeoForge's tick event; stopping posts the stopping event and saves the world's data. A reload installs a new
// recipe manager, as a data pack reload does.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Thread serverThread = Thread.currentThread();
    private final RegistryAccess registryAccess = new RegistryAccess() {
    };
    private final PlayerList playerList = new PlayerList();
    private RecipeManager recipeManager = new RecipeManager();
    private final ServerLevel overworld;

    /** A new world. */
    public MinecraftServer() {
        this(new HashMap<>());
    }

    /** A world on the given saved files; the thread that starts it is the server thread. */
    public MinecraftServer(Map<String, CompoundTag> worldFiles) {
        overworld = new ServerLevel(this, new DimensionDataStorage(worldFiles, registryAccess));
        ServerLifecycleHooks.handleServerAboutToStart(this);
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /** A data pack reload: a new recipe manager holding the given recipes. */
    public void reloadRecipes(Iterable<RecipeHolder<?>> recipes) {
        recipeManager = new RecipeManager();
        recipeManager.replaceRecipes(recipes);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public void tickServer() {
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            if (player.containerMenu != null) player.containerMenu.broadcastChanges();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        overworld.getDataStorage().save();
        ServerLifecycleHooks.handleServerStopped(this);
    }
}
