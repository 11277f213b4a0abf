/*
 * Gives each test a fresh server and client with one player who owns a numbered net. It also
 * provides the helpers the tests share: items registered with an EMC value, linking a net to a
 * linker with EMC and known items, inserting into and reading the net's storage, ticking, reading
 * chat, and reaching the client's open net screen. startHost and stopHost bracket every test. The
 * screen helpers need a net screen opened first.
 */
package com.beldano.beyondeamc;

import com.beldano.beyondeamc.client.EmcPanelLayout;
import com.beldano.beyondeamc.net.EmcClientState;
import com.beldano.beyondeamc.net.EmcLinkStore;
import com.wintercogs.beyonddimensions.api.dimensionnet.DimensionsNet;
import com.wintercogs.beyonddimensions.api.storage.key.impl.ItemStackKey;
import com.wintercogs.beyonddimensions.common.menu.DimensionsNetMenu;
import com.wintercogs.beyonddimensions.common.menu.widget.slot.DisorderedSlotGroupSync;

import java.math.BigInteger;
import java.util.List;
import java.util.UUID;

import moze_intel.projecte.api.ItemInfo;
import moze_intel.projecte.api.capabilities.IKnowledgeProvider;
import moze_intel.projecte.api.proxy.ITransmutationProxy;
import moze_intel.projecte.impl.EMCValues;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.Host;

/** Starts the stand-in game with the mod for each test: a player who owns a net. */
public abstract class EmcTestBase {
    /**
     * Static, so it keeps counting across tests: net ids and item ids both draw from it and never
     * repeat within a run.
     */
    private static int counter;
    protected Host host;
    protected ServerPlayer player;
    protected DimensionsNet net;

    @BeforeEach
    void startHost() throws Exception {
        // A new client starts with no panel state.
        EmcClientState.clear();
        host = new Host();
        player = host.player;
        // Net ids and item ids share one sequence, so a first net numbered 1 makes the next item
        // test:item_2.
        net = new DimensionsNet(++counter, player.getUUID());
    }

    @AfterEach
    protected void stopHost() {
        // Closing the screen before stopping the server runs the menu's close path while the
        // server still exists; PanelTest shows that this close clears the server's menu state and
        // the client's HUD text.
        host.client.setScreen(null);
        host.server.stopServer();
    }

    /** A new item type worth emc each (0: no value). */
    protected static Item item(long emc) {
        // The id comes from the shared counter, so each call registers a distinct item.
        return item("test:item_" + ++counter, new Item.Properties(), emc);
    }

    /** Registers an item type under id, worth emc each. */
    protected static Item item(String id, Item.Properties properties, long emc) {
        Item item = Host.item(id, new Item(properties));
        // A value of 0 is how tests make an item with no EMC value.
        EMCValues.setValue(item, emc);
        return item;
    }

    protected static ItemStackKey key(Item item) {
        return new ItemStackKey(new ItemStack(item));
    }

    protected static IKnowledgeProvider knowledge(UUID player) {
        // Works for any UUID, online or not, which lets tests give offline linkers EMC and
        // knowledge.
        return ITransmutationProxy.INSTANCE.getKnowledgeProviderFor(player);
    }

    protected static long emc(UUID player) {
        // longValueExact throws if the EMC does not fit in a long.
        return knowledge(player).getEmc().longValueExact();
    }

    /** Links the net to linker, who gets emc and knows the items. */
    protected void link(UUID linker, long emc, Item... known) {
        // Overwrites any earlier link and sets the EMC rather than adding to it; the linker need
        // not be online.
        EmcLinkStore.get(host.server).setLink(net.getId(), linker);
        knowledge(linker).setEmc(BigInteger.valueOf(emc));
        for (Item item : known) knowledge(linker).addKnowledge(ItemInfo.fromItem(item));
    }

    protected void insert(Item item, int count) {
        // Goes through the storage's insert path, so mod code there can sell the item instead of
        // storing it.
        net.getUnifiedStorage().insert(key(item), count, false);
    }

    protected long stored(Item item) {
        // A key the net does not hold reads as amount 0.
        return net.getUnifiedStorage().getStackByKey(key(item)).amount();
    }

    protected void tick(int times) {
        for (int i = 0; i < times; i++) host.server.tickServer();
    }

    protected static List<String> chat(ServerPlayer player) {
        return player.chat.stream().map(Component::getString).toList();
    }

    /** The rows the client's net screen shows. */
    protected DisorderedSlotGroupSync clientRows() {
        // The casts assume a net screen is open; the first slot group sync holds the rows the
        // client shows, virtual ones included.
        return (DisorderedSlotGroupSync) ((DimensionsNetMenu) screen().getMenu()).slotGroupSyncs.get(0);
    }

    protected AbstractContainerScreen<?> screen() {
        return (AbstractContainerScreen<?>) host.client.screen;
    }

    protected EmcPanelLayout layout() {
        // Recomputed on each call from the current screen and client state, so it reflects later
        // changes such as new HUD text.
        return EmcPanelLayout.compute(screen(), host.client.font);
    }
}
