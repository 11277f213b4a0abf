package com.beldano.beyondeamc.net;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import moze_intel.projecte.api.ItemInfo;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * World-saved data: network link and pending-learn queue, keyed by net id.
 *
 * <p>The pending-learn queue is saved with the world.
 */
public class EmcLinkStore extends SavedData {

    /**
     * The saved-data file name. Renaming it leaves existing saved links unread.
     */
    private static final String DATA_NAME = "beyond_emc_addon_links";

    /**
     * Maximum number of pending-learn items stored per network.
     * New items are silently dropped beyond this limit.
     */
    public static final int PENDING_CAP = 512;

    private final Map<Integer, StoredLink> links = new HashMap<>();

    /**
     * Retrieves (or creates) the store for the given server.
     *
     * @param server the Minecraft server; must not be null
     * @return the store instance
     */
    public static @NotNull EmcLinkStore get(MinecraftServer server) {
        // Always uses the overworld's data storage, so the server has one store no matter which
        // dimension the caller is in.
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(EmcLinkStore::new, EmcLinkStore::load), DATA_NAME
        );
    }

    /**
     * Deserialises the store from NBT.
     *
     * @param tag        the NBT compound read from disk
     * @param registries registry access for item stack codec resolution
     * @return the populated store
     */
    public static @NotNull EmcLinkStore load(CompoundTag tag, HolderLookup.Provider registries) {
        EmcLinkStore store = new EmcLinkStore();
        // A missing Links key yields an empty list, so a fresh tag loads an empty store.
        ListTag list = tag.getList("Links", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            StoredLink link = new StoredLink();
            if (entry.hasUUID("Linker")) link.linker = entry.getUUID("Linker");
            ListTag queue = entry.getList("Queue", Tag.TAG_COMPOUND);
            for (int j = 0; j < queue.size(); j++) {
                // Entries that fail to decode come back EMPTY and are skipped.
                ItemStack stack = decodeStack(queue.get(j), registries);
                if (!stack.isEmpty()) {
                    // Duplicates of the same ItemInfo keep the first entry, and every stored copy
                    // is normalised to count 1.
                    link.pendingLearn.putIfAbsent(ItemInfo.fromStack(stack), stack.copyWithCount(1));
                }
            }
            // A record without a linker is dropped on load, together with its queue.
            if (link.linker != null) {
                store.links.put(entry.getInt("NetId"), link);
            }
        }
        return store;
    }

    @Override
    public @NotNull CompoundTag save(@NotNull CompoundTag tag, @NotNull HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<Integer, StoredLink> e : links.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.putInt("NetId", e.getKey());
            StoredLink link = e.getValue();
            // A null linker writes no UUID, so that record is discarded on the next load.
            if (link.linker != null) entry.putUUID("Linker", link.linker);
            ListTag queue = new ListTag();
            int i = 0;
            for (ItemStack stack : link.pendingLearn.values()) {
                // Only the first 512 queue entries in insertion order are written. Entries 0 to
                // 511 are saved, and the loop stops when i reaches 512.
                if (i++ >= PENDING_CAP) break;  // silent drop
                queue.add(encodeStack(stack, registries));
            }
            entry.put("Queue", queue);
            list.add(entry);
        }
        tag.put("Links", list);
        return tag;
    }

    private static Tag encodeStack(ItemStack stack, HolderLookup.Provider registries) {
        // Empty stacks are written as an empty compound, and load skips anything that decodes to
        // empty.
        if (stack.isEmpty()) return new CompoundTag();
        // An encode failure falls back to an empty compound instead of throwing.
        return ItemStack.OPTIONAL_CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), stack)
                .result()
                .orElseGet(CompoundTag::new);
    }

    private static ItemStack decodeStack(@Nullable Tag tag, HolderLookup.Provider registries) {
        if (tag == null) return ItemStack.EMPTY;
        return ItemStack.OPTIONAL_CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag)
                .result().orElse(ItemStack.EMPTY);
    }

    /**
     * Retrieves the link for the given network, or {@code null} if none exists.
     *
     * @param netId the BD Net ID
     * @return the stored link or {@code null}
     */
    public @Nullable StoredLink getLink(int netId) {
        return links.get(netId);
    }

    /**
     * Returns whether a link record exists for the given network.
     *
     * @param netId the BD Net ID
     * @return {@code true} if a link record exists
     */
    public boolean hasLink(int netId) {
        return links.containsKey(netId);
    }

    /**
     * Creates a fresh link entry for the given network, overwriting any existing one.
     *
     * @param netId  the BD Net ID
     * @param linker UUID to record as the bound linker
     */
    public void setLink(int netId, UUID linker) {
        // Replacing the record also discards any pending-learn queue the network had.
        StoredLink link = new StoredLink();
        link.linker = linker;
        links.put(netId, link);
        setDirty();
    }

    /**
     * Reassigns the linker on an existing link.
     *
     * @param netId     the BD Net ID
     * @param newLinker the new linker UUID
     */
    public void setLinker(int netId, UUID newLinker) {
        // Does nothing when no record exists; it never creates one.
        StoredLink link = links.get(netId);
        if (link != null) {
            link.linker = newLinker;
            setDirty();
        }
    }

    /**
     * Removes the link record for the given network.
     *
     * @param netId the BD Net ID
     */
    public void removeLink(int netId) {
        // The store is marked dirty only when something was actually removed.
        if (links.remove(netId) != null) setDirty();
    }

    /**
     * Queues an item for a deferred closure pass.
     *
     * <p>Dedups by {@link ItemInfo} and enforces
     * {@link #PENDING_CAP}; excess items are silently ignored.
     *
     * @param netId  the BD Net ID
     * @param stack  the deposited item
     * @return {@code true} if the item was newly added
     */
    public boolean queueLearn(int netId, ItemStack stack) {
        StoredLink link = links.get(netId);
        // Nothing is queued for a network without a link or without a linker.
        if (link == null || link.linker == null) return false;
        ItemInfo info = ItemInfo.fromStack(stack);
        // At the cap, only new items are refused. For example, with 512 queued, a new item returns
        // false here, and an already-queued item reaches putIfAbsent and also returns false.
        if (link.pendingLearn.size() >= PENDING_CAP && !link.pendingLearn.containsKey(info)) {
            return false;
        }
        // A one-count copy is stored, so later changes to the caller's stack do not alter the
        // queue.
        if (link.pendingLearn.putIfAbsent(info, stack.copyWithCount(1)) == null) {
            setDirty();
            return true;
        }
        return false;
    }

    /**
     * Mutable link record for one network.
     *
     * <p>Uses a {@link LinkedHashMap} so pending items keep insertion order,
     * and dedups by {@link ItemInfo} so only one stored stack per item type is kept.
     */
    public static final class StoredLink {
        /** UUID of the player who linked this network. */
        public UUID linker;
        /** Pending-learn queue (insertion-ordered, deduped by item). */
        public final Map<ItemInfo, ItemStack> pendingLearn = new LinkedHashMap<>();
    }

    /** Returns a view of all links. */
    public @NotNull Set<Map.Entry<Integer, StoredLink>> allLinks() {
        // This is the live entry set. Changes made through it do not call setDirty.
        return links.entrySet();
    }
}
