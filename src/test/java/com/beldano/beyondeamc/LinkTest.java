/*
 * Tests how a net is linked to a linker's EMC and what the link changes. The tests cover payload
 * registration, the bind button in both states, and binding by inserting an item with the
 * transmutation table's id. They also cover selling inserted items and learning queued for an
 * offline linker across a save and reload. Most tests drive the screen and storage; the last three
 * use a bare EmcLinkStore for its save, load and queue limits.
 */
package com.beldano.beyondeamc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldano.beyondeamc.client.EmcPanelLayout;
import com.beldano.beyondeamc.net.EmcClientState;
import com.beldano.beyondeamc.net.EmcClosurePayload;
import com.beldano.beyondeamc.net.EmcEnablePayload;
import com.beldano.beyondeamc.net.EmcHudPayload;
import com.beldano.beyondeamc.net.EmcLinkStore;
import com.beldano.beyondeamc.net.EmcUnbindPayload;
import com.beldano.beyondeamc.net.EmcVirtualSyncPayload;
import com.wintercogs.beyonddimensions.api.dimensionnet.DimensionsNet;
import com.wintercogs.beyonddimensions.common.menu.widget.slot.DisorderedSlotGroupSync;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import moze_intel.projecte.api.ItemInfo;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Loading, linking a net to EMC, selling on insert and queued learning. */
class LinkTest extends EmcTestBase {
    /**
     * An empty registry lookup, which is enough for the store's save and load in these tests.
     */
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };

    private void clickBind() {
        EmcPanelLayout layout = layout();
        // The button is drawn at chipY + 3, so this clicks one pixel inside its top-left corner;
        // true means the screen consumed the click.
        assertTrue(host.client.screen.mouseClicked(layout.bindX + 1, layout.chipY + 4, 0));
    }

    @Test
    void loadRegistersEveryPayloadOnChannelOne() {
        // With no net menu open the server handlers do nothing, but an unregistered payload would throw.
        PacketDistributor.sendToServer(new EmcEnablePayload());
        PacketDistributor.sendToServer(new EmcUnbindPayload());
        PacketDistributor.sendToServer(new EmcClosurePayload());
        // The two server-to-client payloads; the HUD one fills the client state for container id
        // 42 with the text checked below.
        PacketDistributor.sendToPlayer(player, new EmcVirtualSyncPayload(0, List.of(), List.of()));
        PacketDistributor.sendToPlayer(player, new EmcHudPayload(42, true, true, "1.00K"));
        assertTrue(EmcClientState.matches(42));
        assertEquals("1.00K", EmcClientState.emcText);
    }

    @Test
    void bindButtonEnablesTheNetForItsOwner() {
        host.openNet(net);
        // One tick lets the server send the panel state before it is checked.
        tick(1);
        assertFalse(EmcClientState.linked);
        // On an unlinked net this button sends the enable request.
        clickBind();
        assertEquals(player.getUUID(), EmcLinkStore.get(host.server).getLink(net.getId()).linker);
        assertEquals(List.of("EMC enabled for net " + net.getId() + "."), chat(player));
        assertTrue(EmcClientState.linked);
    }

    @Test
    void enablingANetWithoutOwnerOnlyTellsSo() {
        // Same id but no owner, so enabling has no one to link to.
        net = new DimensionsNet(net.getId(), null);
        host.openNet(net);
        tick(1);
        clickBind();
        assertEquals(List.of("This net has no owner to link EMC to."), chat(player));
        assertNull(EmcLinkStore.get(host.server).getLink(net.getId()));
    }

    @Test
    void unbindButtonRemovesTheLinkAndTheVirtualRows() {
        Item gem = item(10);
        link(player.getUUID(), 100, gem);
        host.openNet(net);
        tick(1);
        DisorderedSlotGroupSync rows = clientRows();
        // 100 EMC at 10 each affords 10, the amount the virtual row shows.
        assertEquals(10L, rows.shown.get(key(gem)));
        // The net is now linked, so the same button unbinds it.
        clickBind();
        assertNull(EmcLinkStore.get(host.server).getLink(net.getId()));
        assertEquals(List.of("EMC unbound from net " + net.getId() + "."), chat(player));
        // The rows clear only after the next tick; they are read through the same sync object
        // taken before.
        tick(1);
        assertTrue(rows.shown.isEmpty());
    }

    @Test
    void tabletBindsTheNetToItsOwnerAndIsSold() {
        // Because the item is registered under the transmutation table's id, inserting it binds
        // the net, with no link set up first.
        Item tablet = item("projecte:transmutation_table", new Item.Properties(), 500);
        insert(tablet, 1);
        assertEquals(player.getUUID(), EmcLinkStore.get(host.server).getLink(net.getId()).linker);
        assertEquals(List.of("Net " + net.getId() + " is now bound to its owner's EMC."), chat(player));
        assertEquals(0, stored(tablet));
        // Sold at its value of 500 to the owner it just linked.
        assertEquals(500, emc(player.getUUID()));
    }

    @Test
    void tabletWithoutValueStillBindsButIsStored() {
        Item tablet = item("projecte:transmutation_table", new Item.Properties(), 0);
        insert(tablet, 1);
        assertEquals(player.getUUID(), EmcLinkStore.get(host.server).getLink(net.getId()).linker);
        // With no value there is nothing to sell, so the item stays in storage, though the bind
        // still happens.
        assertEquals(1, stored(tablet));
    }

    @Test
    void insertSellsValuedItemsAndStoresTheRest() {
        Item gem = item(25);
        Item dirt = item(0);
        link(player.getUUID(), 0);
        insert(gem, 4);
        insert(dirt, 3);
        assertEquals(0, stored(gem));
        // Four gems at 25 each give 100, and selling also teaches the gem; dirt, worth nothing,
        // stays stored.
        assertEquals(100, emc(player.getUUID()));
        assertTrue(knowledge(player.getUUID()).hasKnowledge(ItemInfo.fromItem(gem)));
        assertEquals(3, stored(dirt));
    }

    @Test
    void learningQueuedForAnOfflineLinkerIsSavedAndFlushedAtLogin() throws Exception {
        // Saved data goes into this map, and passing the map to the next Host carries the world
        // over.
        Map<String, CompoundTag> world = new HashMap<>();
        host.server.stopServer();
        host = new Host(world);
        UUID offline = UUID.randomUUID();
        Item gem = item(25);
        // The linker is offline, so the inserted gems are stored rather than sold, and their
        // learning is queued.
        link(offline, 0);
        insert(gem, 2);
        assertEquals(2, stored(gem));
        assertEquals(0, emc(offline));
        host.server.stopServer();

        host = new Host(world);
        // Nothing is learned before the linker logs in, even after the reload.
        assertFalse(knowledge(offline).hasKnowledge(ItemInfo.fromItem(gem)));
        // Logging in flushes the queue into the linker's knowledge and empties it in the saved
        // link.
        host.server.getPlayerList().placeNewPlayer(new ServerPlayer(host.server, offline));
        assertTrue(knowledge(offline).hasKnowledge(ItemInfo.fromItem(gem)));
        assertTrue(EmcLinkStore.get(host.server).getLink(net.getId()).pendingLearn.isEmpty());
    }

    @Test
    void linkStoreRoundTripsLinksAndQueues() {
        EmcLinkStore store = new EmcLinkStore();
        UUID linker = UUID.randomUUID();
        Item gem = item(1);
        store.setLink(3, linker);
        // Queues are keyed by item, so a second stack of the same gem is refused; the loaded stack
        // has a count of 1, though 5 were offered first.
        assertTrue(store.queueLearn(3, new ItemStack(gem, 5)));
        assertFalse(store.queueLearn(3, new ItemStack(gem, 1)));
        EmcLinkStore loaded = EmcLinkStore.load(store.save(new CompoundTag(), REGISTRIES), REGISTRIES);
        assertEquals(linker, loaded.getLink(3).linker);
        assertEquals(List.of(ItemInfo.fromItem(gem)), List.copyOf(loaded.getLink(3).pendingLearn.keySet()));
        assertEquals(1, loaded.getLink(3).pendingLearn.get(ItemInfo.fromItem(gem)).getCount());
    }

    @Test
    void linkStoreCapsEachQueueAt512() {
        EmcLinkStore store = new EmcLinkStore();
        store.setLink(3, UUID.randomUUID());
        Item first = item(1);
        assertTrue(store.queueLearn(3, new ItemStack(first)));
        // Fills the queue to PENDING_CAP with the first item plus distinct new items.
        for (int i = 1; i < EmcLinkStore.PENDING_CAP; i++) assertTrue(store.queueLearn(3, new ItemStack(item(1))));
        // A full queue refuses both a new item and a repeat of one already in it.
        assertFalse(store.queueLearn(3, new ItemStack(item(1))));
        assertFalse(store.queueLearn(3, new ItemStack(first)));
        // 10 is the NBT compound tag type; this reads the queue of the first saved link.
        ListTag saved = store.save(new CompoundTag(), REGISTRIES).getList("Links", 10).getCompound(0).getList("Queue", 10);
        assertEquals(EmcLinkStore.PENDING_CAP, saved.size());
    }

    @Test
    void linkStoreDropsARecordWithoutLinkerOnLoad() {
        EmcLinkStore store = new EmcLinkStore();
        store.setLink(3, UUID.randomUUID());
        store.setLink(4, UUID.randomUUID());
        // Clears the linker directly, making a record that save writes but load must skip.
        store.getLink(4).linker = null;
        EmcLinkStore loaded = EmcLinkStore.load(store.save(new CompoundTag(), REGISTRIES), REGISTRIES);
        assertTrue(loaded.hasLink(3));
        assertFalse(loaded.hasLink(4));
    }
}
