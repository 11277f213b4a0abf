/*
 * Links a dimension-storage network to one player's EMC balance and transmutation knowledge. Items
 * inserted into a linked network are sold for EMC instead of stored when the linker is online and
 * the item has an EMC value. Items the linker knows but the network lacks show up as virtual
 * entries, which are minted on click, on extraction or on recipe fill by charging that balance. A
 * storage rule registered once sends each insert through planSellOnInsert, whose commit callbacks
 * pay out, teach the item and mark menus dirty. Per-menu state lives in STATES. tickMenu refreshes
 * the HUD and, every SNAPSHOT_INTERVAL_TICKS ticks or when dirty, rebuilds the virtual snapshot
 * and sends only the differences; paths that change EMC or links call markNetDirty or set their
 * own menu's virtualDirty.
 */
package com.beldano.beyondeamc.emc;

import com.beldano.beyondeamc.net.EmcHudPayload;
import com.beldano.beyondeamc.net.EmcLinkStore;
import com.beldano.beyondeamc.net.EmcVirtualSyncPayload;
import com.wintercogs.beyonddimensions.api.dimensionnet.DimensionsNet;
import com.wintercogs.beyonddimensions.api.dimensionnet.UnifiedStorage;
import com.wintercogs.beyonddimensions.api.dimensionnet.rule.InsertPlan;
import com.wintercogs.beyonddimensions.api.dimensionnet.rule.StorageRequest;
import com.wintercogs.beyonddimensions.api.dimensionnet.rule.UnifiedStorageRules;
import com.wintercogs.beyonddimensions.api.storage.key.IStackKey;
import com.wintercogs.beyonddimensions.api.storage.key.KeyAmount;
import com.wintercogs.beyonddimensions.api.storage.key.impl.ItemStackKey;
import com.wintercogs.beyonddimensions.common.menu.BDBaseMenu;
import com.wintercogs.beyonddimensions.common.menu.DimensionsNetMenu;
import com.wintercogs.beyonddimensions.common.menu.widget.CraftingWidget;
import com.wintercogs.beyonddimensions.common.menu.widget.slot.AbstractStackTypedSlot;
import com.wintercogs.beyonddimensions.util.InventoryHelper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import moze_intel.projecte.api.ItemInfo;
import moze_intel.projecte.api.capabilities.IKnowledgeProvider;
import moze_intel.projecte.api.proxy.IEMCProxy;
import moze_intel.projecte.api.proxy.ITransmutationProxy;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

public final class EmcService {

    /**
     * Registry id compared by isTabletItem; inserting this item binds the network to its owner
     * instead of going through the normal sell path.
     */
    public static final ResourceLocation TABLE_ID = ResourceLocation.parse("projecte:transmutation_table");

    /**
     * Upper bound on virtual entries per snapshot, and on the count virtualEntryFor reports for a
     * single entry.
     */
    private static final int VIRTUAL_CAP = 4096;
    /**
     * Upper bound on registry items examined when the linker has full knowledge; air is skipped
     * and not counted.
     */
    private static final int REGISTRY_SCAN_CAP = 20000;
    /**
     * Ceiling applied by payable and handleVirtualClick so per-operation amounts stay far inside
     * long range.
     */
    private static final long AMOUNT_CAP = 1_000_000_000_000L;
    /**
     * Ticks between snapshot rebuilds in tickMenu when nothing has marked the state dirty.
     */
    private static final int SNAPSHOT_INTERVAL_TICKS = 8;
    /**
     * Suffixes for formatEmcShort: index 0 is thousands and each later index is a further factor
     * of 1000; longer values reuse the last suffix.
     */
    private static final String[] EMC_SHORT_NAMES =
            {"K", "M", "B", "T", "Qa", "Qi", "Sx", "Sp", "O", "N", "D", "U", "Du", "Tr", "Qt", "Qd", "Sd", "St", "Oc", "No"};

    /**
     * Keyed by menu identity rather than equals, and wrapped so markNetDirty can iterate it under
     * the map's own lock. Entries are created lazily by ensureMenuState and removed in
     * onPlainNetMenuClosed.
     */
    private static final Map<AbstractContainerMenu, MenuState> STATES =
            Collections.synchronizedMap(new IdentityHashMap<>());

    private EmcService() {
    }

    /**
     * Server-side bookkeeping for one open network menu: which net it shows, the virtual entries
     * last sent, and the HUD values last sent, so both can be sent as changes only.
     */
    public static final class MenuState {
        /**
         * Stays -1 when the menu's storage has no network; most entry points treat a negative id
         * as nothing to do.
         */
        public int netId = -1;
        /**
         * Exactly the map last sent to the client; pushVirtualDiff compares new snapshots against
         * it and replaces it after each send.
         */
        public final Map<IStackKey<?>, Long> lastVirtual = new HashMap<>();
        /**
         * Starts true so the first tick builds a snapshot; set by markNetDirty and cleared only
         * after a diff is sent.
         */
        public boolean virtualDirty = true;
        public int snapshotTimer = 0;
        public boolean lastLinked;
        /**
         * False until the first HUD packet, which forces pushHudState to send once even when
         * linked and text match the defaults.
         */
        public boolean lastTracked;
        public String lastEmcText = "";
    }

    /**
     * Registers one insert rule for non-empty item keys. A runtime exception during planning falls
     * back to a plain store, so a failed sell plan becomes ordinary storage.
     */
    public static void registerStorageRules() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("beyond_emc_addon", "emc_sell_on_insert");
        UnifiedStorageRules.insertMatching(id,
                key -> key instanceof ItemStackKey isk && !isk.isEmpty(),
                request -> {
                    try {
                        return planSellOnInsert(request);
                    } catch (RuntimeException ignored) {
                        return InsertPlan.store();
                    }
                });
    }

    /**
     * Decides per insert whether items are stored or discarded and sold. Anything it cannot
     * evaluate is stored unchanged: a non-positive amount, an empty or non-item key, a missing or
     * negative net, no server, or a call off the server thread. Tablet items take their own path;
     * other items need a link with a linker.
     */
    private static InsertPlan planSellOnInsert(StorageRequest request) {
        long amount = request.amount();
        if (amount <= 0 || !(request.key() instanceof ItemStackKey itemKey) || itemKey.isEmpty()) {
            return InsertPlan.store();
        }
        DimensionsNet net = request.net();
        if (net == null || net.getId() < 0) {
            return InsertPlan.store();
        }
        // Plans are made only on the server thread; from any other thread the insert is simply
        // stored, so balances and the link store are not touched there.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !server.isSameThread()) {
            return InsertPlan.store();
        }
        int netId = net.getId();
        // learned is a private copy handed to the commit callbacks, while sample is a read-only
        // view used for lookups.
        ItemStack learned = itemKey.copyStack();
        ItemStack sample = itemKey.getReadOnlyStack();
        if (isTabletItem(sample)) {
            return planTabletInsert(server, net, netId, learned, amount);
        }
        EmcLinkStore.StoredLink link = EmcLinkStore.get(server).getLink(netId);
        if (link == null || link.linker == null) {
            return InsertPlan.store();
        }
        return sellOrStorePlan(server, netId, link.linker, sample, learned, amount);
    }

    /**
     * The tablet binds the network to its owner when the insert commits. If the owner is online
     * and the tablet has a positive EMC value, it is consumed and its value credited to the owner;
     * otherwise it is stored normally but the binding still happens.
     */
    private static InsertPlan planTabletInsert(MinecraftServer server, DimensionsNet net, int netId, ItemStack learned, long amount) {
        UUID owner = net.getOwner();
        if (owner == null) {
            return InsertPlan.store();
        }
        ItemInfo info = ItemInfo.fromStack(learned);
        long value = IEMCProxy.INSTANCE.getValue(info);
        ServerPlayer ownerPlayer = server.getPlayerList().getPlayer(owner);
        if (ownerPlayer == null || value <= 0) {
            return InsertPlan.store().onCommit((req, committed) -> bindNet(server, netId, owner));
        }
        // Order inside the callback matters: bindNet runs first so learn finds the new link and
        // records the knowledge under the owner.
        return InsertPlan.discard().onCommit((req, committed) -> {
            bindNet(server, netId, owner);
            applySellGain(owner, value, committed);
            learn(server, EmcLinkStore.get(server), netId, learned);
            markNetDirty(netId);
        });
    }

    /**
     * Items without EMC value, or whose linker is offline, are stored and still passed to learn,
     * which queues knowledge for an offline linker. Otherwise the plan discards the items and
     * credits value times the committed amount on commit.
     */
    private static InsertPlan sellOrStorePlan(MinecraftServer server, int netId, UUID linker, ItemStack sample, ItemStack learned, long amount) {
        ItemInfo info = ItemInfo.fromStack(sample);
        long value = IEMCProxy.INSTANCE.getValue(info);
        if (value <= 0) {
            return InsertPlan.store().onCommit((req, committed) -> learn(server, EmcLinkStore.get(server), netId, learned));
        }
        ServerPlayer linkerPlayer = server.getPlayerList().getPlayer(linker);
        if (linkerPlayer == null) {
            return InsertPlan.store().onCommit((req, committed) -> learn(server, EmcLinkStore.get(server), netId, learned));
        }
        // The credit uses committed, the count actually accepted, not the requested amount; e.g.
        // value 32 with 64 committed items adds 2048 EMC.
        return InsertPlan.discard().onCommit((req, committed) -> {
            applySellGain(linker, value, committed);
            learn(server, EmcLinkStore.get(server), netId, learned);
            markNetDirty(netId);
        });
    }

    /**
     * Adds emcValue times committed to the player's balance in BigInteger so the product cannot
     * overflow. Nothing is credited when the player is offline at commit time or has no knowledge
     * provider.
     */
    private static void applySellGain(UUID linker, long emcValue, long committed) {
        if (emcValue <= 0 || committed <= 0) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer online = server == null ? null : server.getPlayerList().getPlayer(linker);
        IKnowledgeProvider provider = online == null ? null : ITransmutationProxy.INSTANCE.getKnowledgeProviderFor(linker);
        if (provider == null) {
            return;
        }
        BigInteger gain = BigInteger.valueOf(emcValue).multiply(BigInteger.valueOf(committed));
        provider.setEmc(provider.getEmc().add(gain));
        provider.syncEmc(online);
    }

    /**
     * Creates the link if the network has none, or moves the linker to owner if it differs; either
     * way the owner is told and open menus on the net are marked dirty. An existing link with the
     * same linker is left untouched.
     */
    private static void bindNet(MinecraftServer server, int netId, UUID owner) {
        EmcLinkStore store = EmcLinkStore.get(server);
        EmcLinkStore.StoredLink link = store.getLink(netId);
        if (link == null) {
            store.setLink(netId, owner);
            notifyBound(server, netId, owner);
            markNetDirty(netId);
        } else if (owner != null && !owner.equals(link.linker)) {
            store.setLinker(netId, owner);
            notifyBound(server, netId, owner);
            markNetDirty(netId);
        }
    }

    private static void notifyBound(MinecraftServer server, int netId, UUID owner) {
        ServerPlayer ownerPlayer = server.getPlayerList().getPlayer(owner);
        if (ownerPlayer != null) {
            ownerPlayer.sendSystemMessage(Component.translatable("chat.beyond_emc_addon.bound", netId));
        }
    }

    /**
     * Removes the network's link if one exists and marks every menu on the net dirty so virtual
     * entries are withdrawn on their next tick. The HUD push runs even when nothing was removed,
     * but sends only if the linked flag or text changed.
     */
    public static void unbindNetwork(DimensionsNetMenu menu, ServerPlayer viewer) {
        MenuState state = ensureMenuState(menu);
        if (state == null || state.netId < 0) {
            return;
        }
        MinecraftServer server = viewer.getServer();
        if (server == null) {
            return;
        }
        EmcLinkStore store = EmcLinkStore.get(server);
        if (store.getLink(state.netId) != null) {
            store.removeLink(state.netId);
            state.virtualDirty = true;
            markNetDirty(state.netId);
            viewer.sendSystemMessage(Component.translatable("chat.beyond_emc_addon.unbound", state.netId));
        }
        pushHudState(menu, state, viewer);
    }

    /**
     * Links the network to its owner, not to the viewer, and only when no link exists yet; an
     * existing link is kept as it is. A network without an owner gets a message and no link.
     */
    public static void enableNetwork(DimensionsNetMenu menu, ServerPlayer viewer) {
        MenuState state = ensureMenuState(menu);
        if (state == null || state.netId < 0) {
            return;
        }
        MinecraftServer server = viewer.getServer();
        if (server == null) {
            return;
        }
        if (!(menu.storage instanceof UnifiedStorage unified) || unified.getNet() == null) {
            return;
        }
        UUID owner = unified.getNet().getOwner();
        if (owner == null) {
            viewer.sendSystemMessage(Component.translatable("chat.beyond_emc_addon.enable_no_owner"));
            return;
        }
        EmcLinkStore store = EmcLinkStore.get(server);
        if (store.getLink(state.netId) == null) {
            store.setLink(state.netId, owner);
            state.virtualDirty = true;
            markNetDirty(state.netId);
            viewer.sendSystemMessage(Component.translatable("chat.beyond_emc_addon.enabled", state.netId));
        }
        pushHudState(menu, state, viewer);
    }

    /**
     * Runs on the server only. For a menu with a network it refreshes the HUD, then either
     * rebuilds the snapshot or reuses lastVirtual, which yields an empty diff. With no network the
     * snapshot is empty, so any entries sent earlier would be cleared to zero.
     */
    public static void tickMenu(DimensionsNetMenu menu) {
        if (menu.player.level().isClientSide() || !(menu.player instanceof ServerPlayer sp)) {
            return;
        }
        MenuState state = ensureMenuState(menu);
        if (state == null) {
            return;
        }
        Map<IStackKey<?>, Long> snapshot = Collections.emptyMap();
        if (state.netId >= 0) {
            pushHudState(menu, state, sp);
            state.snapshotTimer--;
            // The timer counts down from SNAPSHOT_INTERVAL_TICKS; with 8, a clean menu rebuilds on
            // every eighth tick while a dirty one rebuilds at once.
            if (state.snapshotTimer <= 0 || state.virtualDirty) {
                snapshot = buildSnapshot(menu, state);
                state.snapshotTimer = SNAPSHOT_INTERVAL_TICKS;
            } else {
                snapshot = state.lastVirtual;
            }
        }
        pushVirtualDiff(menu, state, snapshot, sp);
    }

    /**
     * Sends the HUD packet only when the linked flag or formatted balance changed since the last
     * send, so an idle menu sends nothing per tick. The cache is updated before sending, so a
     * swallowed send failure is not retried until a value changes again.
     */
    private static void pushHudState(DimensionsNetMenu menu, MenuState state, ServerPlayer viewer) {
        MinecraftServer server = viewer.getServer();
        if (server == null) {
            return;
        }
        EmcLinkStore.StoredLink link = EmcLinkStore.get(server).getLink(state.netId);
        boolean linked = link != null && link.linker != null;
        String emcText = "";
        if (linked) {
            IKnowledgeProvider provider = ITransmutationProxy.INSTANCE.getKnowledgeProviderFor(link.linker);
            if (provider != null) {
                emcText = formatEmcShort(provider.getEmc());
            }
        }
        if (state.lastTracked && linked == state.lastLinked && emcText.equals(state.lastEmcText)) {
            return;
        }
        state.lastTracked = true;
        state.lastLinked = linked;
        state.lastEmcText = emcText;
        try {
            PacketDistributor.sendToPlayer(viewer, new EmcHudPayload(menu.containerId, true, linked, emcText));
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Returns the menu's state, creating and registering it on first server-side use. Client-side
     * menus get null and are never stored, which keeps STATES server-only.
     */
    private static MenuState ensureMenuState(DimensionsNetMenu menu) {
        MenuState state = STATES.get(menu);
        if (state != null) {
            return state;
        }
        if (menu.player.level().isClientSide()) {
            return null;
        }
        state = new MenuState();
        if (menu.storage instanceof UnifiedStorage unified && unified.getNet() != null) {
            state.netId = unified.getNet().getId();
        }
        STATES.put(menu, state);
        return state;
    }

    /**
     * Drops the menu's state on close; the identity map holds strong references, so closed menus
     * would otherwise stay in STATES.
     */
    public static void onPlainNetMenuClosed(BDBaseMenu menu) {
        if (menu instanceof DimensionsNetMenu netMenu) {
            STATES.remove(netMenu);
        }
    }

    /**
     * Builds the full set of virtual entries: each EMC-valued item the linker can mint and the
     * network does not hold, mapped to how many the balance pays for. An empty map results when
     * there is no server, network, link, provider or positive balance.
     */
    private static Map<IStackKey<?>, Long> buildSnapshot(DimensionsNetMenu menu, MenuState state) {
        Map<IStackKey<?>, Long> snapshot = new HashMap<>();
        MinecraftServer server = menu.player.getServer();
        if (server == null || state.netId < 0 || !(menu.storage instanceof UnifiedStorage storage)) {
            return snapshot;
        }
        EmcLinkStore.StoredLink link = EmcLinkStore.get(server).getLink(state.netId);
        if (link == null || link.linker == null) {
            return snapshot;
        }
        IKnowledgeProvider provider = ITransmutationProxy.INSTANCE.getKnowledgeProviderFor(link.linker);
        if (provider == null) {
            return snapshot;
        }
        BigInteger emc = provider.getEmc();
        if (emc.signum() <= 0) {
            return snapshot;
        }
        // With full knowledge every registered item is a candidate, so the registry is walked in
        // order until VIRTUAL_CAP entries are kept or REGISTRY_SCAN_CAP non-air items are
        // examined, whichever comes first.
        if (provider.hasFullKnowledge()) {
            int scanned = 0;
            for (Holder.Reference<Item> holder : BuiltInRegistries.ITEM.holders().toList()) {
                if (snapshot.size() >= VIRTUAL_CAP || scanned >= REGISTRY_SCAN_CAP) {
                    break;
                }
                Item item = holder.value();
                if (item == null || item == Items.AIR) {
                    continue;
                }
                scanned++;
                addVirtual(snapshot, storage, emc, new ItemStack(item));
            }
            return snapshot;
        }
        // Otherwise only known items are listed, in the provider's order, up to VIRTUAL_CAP
        // entries; a null entry ends the loop instead of being skipped.
        for (ItemInfo info : provider.getKnowledge()) {
            if (info == null || snapshot.size() >= VIRTUAL_CAP) {
                break;
            }
            ItemStack stack = info.createStack();
            if (!stack.isEmpty()) {
                addVirtual(snapshot, storage, emc, stack);
            }
        }
        return snapshot;
    }

    /**
     * Adds one item with its payable count; items with no EMC value, items already stored and
     * items the balance cannot cover even once are left out.
     */
    private static void addVirtual(Map<IStackKey<?>, Long> snapshot, UnifiedStorage storage, BigInteger emc, ItemStack stack) {
        ItemInfo info = ItemInfo.fromStack(stack);
        long value = IEMCProxy.INSTANCE.getValue(info);
        if (value <= 0) {
            return;
        }
        ItemStackKey key = new ItemStackKey(stack);
        // Items the network already stores get no virtual entry.
        if (storage.getStackByKey(key).amount() > 0L) {
            return;
        }
        long payable = payable(emc, value);
        if (payable <= 0) {
            return;
        }
        snapshot.put(key, payable);
    }

    /**
     * Sends only what changed against lastVirtual: new or changed counts, plus removed keys with
     * count 0. E.g. last {A=5, B=3} and snapshot {A=5, C=2} send C=2 and B=0. Non-item keys are
     * dropped from the packet.
     */
    private static void pushVirtualDiff(AbstractContainerMenu menu, MenuState state,
                                        Map<IStackKey<?>, Long> snapshot, ServerPlayer viewer) {
        List<IStackKey<?>> keys = new ArrayList<>();
        List<Long> counts = new ArrayList<>();
        for (Map.Entry<IStackKey<?>, Long> e : snapshot.entrySet()) {
            Long old = state.lastVirtual.get(e.getKey());
            if (old == null || !old.equals(e.getValue())) {
                keys.add(e.getKey());
                counts.add(e.getValue());
            }
        }
        for (Map.Entry<IStackKey<?>, Long> staleEntry : state.lastVirtual.entrySet()) {
            if (!snapshot.containsKey(staleEntry.getKey())) {
                keys.add(staleEntry.getKey());
                counts.add(0L);
            }
        }
        if (keys.isEmpty()) {
            return;
        }
        List<ItemStack> keyStacks = new ArrayList<>();
        List<Long> amounts = new ArrayList<>();
        // Each key travels as a one-item stack with its count in amounts; both lists grow
        // together, so indexes stay aligned.
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i) instanceof ItemStackKey key && !key.isEmpty()) {
                keyStacks.add(key.copyStackWithCount(1L));
                amounts.add(counts.get(i));
            }
        }
        if (keyStacks.isEmpty()) {
            return;
        }
        try {
            PacketDistributor.sendToPlayer(viewer,
                    new EmcVirtualSyncPayload(menu.containerId, keyStacks, amounts));
        } catch (RuntimeException ignored) {
        }
        // Replacing rather than merging keeps lastVirtual equal to the snapshot, so the next diff
        // is again relative to what was last sent.
        state.lastVirtual.clear();
        state.lastVirtual.putAll(snapshot);
        state.virtualDirty = false;
    }

    private static void markNetDirty(int netId) {
        // Iterating a synchronizedMap's values view requires holding the map's lock by hand, or a
        // concurrent put or remove could break the iteration.
        synchronized (STATES) {
            for (MenuState state : STATES.values()) {
                if (state != null && state.netId == netId) {
                    state.virtualDirty = true;
                }
            }
        }
    }

    /**
     * Mints a clicked virtual entry for the viewer. Returns false when the click is not on a
     * virtual entry of this network: wrong menu, slot or key, item already stored, no link, or
     * unknown item. Returns true without minting when the linker is offline or the balance cannot
     * pay.
     */
    public static boolean handleVirtualClick(BDBaseMenu baseMenu, int slotIndex, KeyAmount clickedStack,
                                             int button, boolean shiftDown) {
        if (!(baseMenu instanceof DimensionsNetMenu menu) || baseMenu.player.level().isClientSide()) {
            return false;
        }
        MenuState state = ensureMenuState(menu);
        if (state == null || state.netId < 0 || slotIndex < 0 || slotIndex >= menu.slots.size()) {
            return false;
        }
        if (!(menu.slots.get(slotIndex) instanceof AbstractStackTypedSlot)) {
            return false;
        }
        // Without shift, minted items go to the cursor, so it has to be empty.
        if (!shiftDown && !menu.getCarried().isEmpty()) {
            return false;
        }
        if (!(clickedStack.key() instanceof ItemStackKey key) || clickedStack.isEmpty()) {
            return false;
        }
        if (!(menu.storage instanceof UnifiedStorage storage)) {
            return false;
        }
        // An item the network actually stores is a normal entry, not a virtual one, so this method
        // does not take the click.
        if (storage.getStackByKey(key).amount() > 0L) {
            return false;
        }
        if (!(baseMenu.player instanceof ServerPlayer viewer)) {
            return false;
        }
        MinecraftServer server = viewer.getServer();
        if (server == null) {
            return false;
        }
        EmcLinkStore.StoredLink link = EmcLinkStore.get(server).getLink(state.netId);
        if (link == null || link.linker == null) {
            return false;
        }
        ServerPlayer linker = server.getPlayerList().getPlayer(link.linker);
        if (linker == null) {
            return true;
        }
        ItemStack sample = key.getReadOnlyStack();
        ItemInfo info = ItemInfo.fromStack(sample);
        IKnowledgeProvider provider = ITransmutationProxy.INSTANCE.getKnowledgeProviderFor(link.linker);
        if (provider == null || !provider.hasKnowledge(info)) {
            return false;
        }
        long value = IEMCProxy.INSTANCE.getValue(info);
        if (value <= 0) {
            return false;
        }
        BigInteger emc = provider.getEmc();
        if (emc.signum() <= 0) {
            return true;
        }
        // A plain click takes at most one vanilla stack, shift takes the whole shown amount, both
        // capped at AMOUNT_CAP. A non-left button takes half, rounded up: 64 gives 32, 5 gives 3.
        // Shift-clicks are then capped at 2880, and everything is cut to what the balance pays
        // for.
        long vanillaMax = Math.max(1L, key.getVanillaMaxStackSize());
        long wanted = shiftDown ? clickedStack.amount() : Math.min(clickedStack.amount(), vanillaMax);
        wanted = Math.min(wanted, AMOUNT_CAP);
        long actual = button == 0 ? wanted : (wanted + 1L) / 2L;
        if (shiftDown) {
            actual = Math.min(actual, 2880L);
        }
        actual = Math.min(actual, payable(emc, value));
        if (actual <= 0) {
            return true;
        }
        // The balance is charged before items are handed out; actual never exceeds emc divided by
        // value, so the balance cannot go negative here.
        BigInteger cost = BigInteger.valueOf(value).multiply(BigInteger.valueOf(actual));
        provider.setEmc(emc.subtract(cost));
        provider.syncEmc(linker);
        ItemStack minted = key.copyStackWithCount(actual);
        if (shiftDown) {
            // Shift-click moves minted items into the inventory; what does not fit is dropped.
            ItemStack rest = InventoryHelper.transferToPlayerInventory(viewer, minted);
            if (!rest.isEmpty()) {
                viewer.drop(rest, false);
            }
        } else {
            menu.setCarried(minted);
        }
        // Only this menu is refreshed at once; the rebuilt snapshot uses the reduced balance, so
        // the shown counts drop right away.
        state.virtualDirty = true;
        pushVirtualDiff(menu, state, buildSnapshot(menu, state), viewer);
        return true;
    }

    /**
     * Mints items for an extraction that found nothing stored, applying only when extracted is
     * non-null with amount 0. Returns null when minting does not apply, otherwise the key with the
     * count the balance covers: amount 64 with balance 1000 and value 32 gives 31. With simulate
     * the same count is returned but nothing is charged.
     */
    public static @Nullable KeyAmount mintOnExtract(UnifiedStorage storage, IStackKey<?> key, long amount,
                                                    boolean simulate, @Nullable KeyAmount extracted) {
        if (amount <= 0 || extracted == null || extracted.amount() > 0L) {
            return null;
        }
        if (!(key instanceof ItemStackKey itemKey) || itemKey.isEmpty()) {
            return null;
        }
        DimensionsNet net = storage.getNet();
        if (net == null || net.getId() < 0) {
            return null;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !server.isSameThread()) {
            return null;
        }
        EmcLinkStore.StoredLink link = EmcLinkStore.get(server).getLink(net.getId());
        if (link == null || link.linker == null) {
            return null;
        }
        ServerPlayer linker = server.getPlayerList().getPlayer(link.linker);
        if (linker == null) {
            return null;
        }
        IKnowledgeProvider provider = ITransmutationProxy.INSTANCE.getKnowledgeProviderFor(link.linker);
        if (provider == null) {
            return null;
        }
        ItemStack sample = itemKey.getReadOnlyStack();
        ItemInfo info = ItemInfo.fromStack(sample);
        if (!provider.hasKnowledge(info)) {
            return null;
        }
        long value = IEMCProxy.INSTANCE.getValue(info);
        if (value <= 0) {
            return null;
        }
        long actual = Math.min(amount, payable(provider.getEmc(), value));
        if (actual <= 0) {
            return null;
        }
        // The cost is read against the current balance, and all menus on the net are marked dirty
        // because their payable counts changed.
        if (!simulate) {
            BigInteger cost = BigInteger.valueOf(value).multiply(BigInteger.valueOf(actual));
            provider.setEmc(provider.getEmc().subtract(cost));
            provider.syncEmc(linker);
            markNetDirty(net.getId());
        }
        return new KeyAmount(itemKey, actual);
    }

    /**
     * Reports the virtual entry for a single key that passes accept, or null when there is none.
     * The count is what the balance pays for, capped at VIRTUAL_CAP, so a payable count of 10000
     * is reported as 4096.
     */
    public static @Nullable KeyAmount virtualEntryFor(UnifiedStorage storage, IStackKey<?> rawKey,
                                                      Predicate<ItemStack> accept) {
        if (!(rawKey instanceof ItemStackKey key) || key.isEmpty()) {
            return null;
        }
        DimensionsNet net = storage.getNet();
        if (net == null || net.getId() < 0) {
            return null;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !server.isSameThread()) {
            return null;
        }
        EmcLinkStore.StoredLink link = EmcLinkStore.get(server).getLink(net.getId());
        if (link == null || link.linker == null) {
            return null;
        }
        ItemStack sample = key.getReadOnlyStack();
        if (sample.isEmpty() || !accept.test(sample)) {
            return null;
        }
        if (storage.getStackByKey(key).amount() > 0L) {
            return null;
        }
        ServerPlayer linker = server.getPlayerList().getPlayer(link.linker);
        if (linker == null) {
            return null;
        }
        IKnowledgeProvider provider = ITransmutationProxy.INSTANCE.getKnowledgeProviderFor(link.linker);
        if (provider == null) {
            return null;
        }
        ItemInfo info = ItemInfo.fromStack(sample);
        if (!provider.hasKnowledge(info)) {
            return null;
        }
        long value = IEMCProxy.INSTANCE.getValue(info);
        if (value <= 0) {
            return null;
        }
        long payable = payable(provider.getEmc(), value);
        if (payable < 1L) {
            return null;
        }
        return new KeyAmount(key, Math.min(payable, VIRTUAL_CAP));
    }

    /**
     * Fills the crafting grid from EMC, so grid slot i gets inputKeys item i topped up to amount
     * i. A slot holding a different item is skipped, and a matching slot receives only the
     * shortfall: need 4 with 1 present mints 3. Each slot is charged separately, so a low balance
     * can fill earlier slots and leave later ones short.
     */
    public static void fillRecipeFromEmc(DimensionsNetMenu menu, CraftingWidget widget,
                                         List<IStackKey<?>> inputKeys, List<Long> amount, boolean compressOverflow) {
        if (menu.player.level().isClientSide() || inputKeys == null || inputKeys.isEmpty()) {
            return;
        }
        int gridStart = widget.gridStart();
        int gridEnd = widget.gridEnd();
        int gridSize = gridEnd - gridStart;
        if (gridSize <= 0 || gridStart < 0 || gridEnd > menu.slots.size()) {
            return;
        }
        // With compressOverflow, a recipe with more inputs than grid slots is rejected as a whole
        // instead of being truncated.
        if (compressOverflow && inputKeys.size() > gridSize) {
            return;
        }
        if (!(menu.storage instanceof UnifiedStorage storage)) {
            return;
        }
        DimensionsNet net = storage.getNet();
        MinecraftServer server = menu.player.getServer();
        if (net == null || server == null || net.getId() < 0) {
            return;
        }
        EmcLinkStore.StoredLink link = EmcLinkStore.get(server).getLink(net.getId());
        if (link == null || link.linker == null) {
            return;
        }
        ServerPlayer linker = server.getPlayerList().getPlayer(link.linker);
        if (linker == null) {
            return;
        }
        IKnowledgeProvider provider = ITransmutationProxy.INSTANCE.getKnowledgeProviderFor(link.linker);
        if (provider == null) {
            return;
        }
        boolean mintedAny = false;
        int limit = Math.min(gridSize, inputKeys.size());
        for (int i = 0; i < limit; i++) {
            // A missing or short amount list counts as 0 for that slot, which skips it.
            long needL = amount != null && i < amount.size() ? amount.get(i) : 0L;
            if (!(inputKeys.get(i) instanceof ItemStackKey itemKey) || itemKey.isEmpty() || needL <= 0) {
                continue;
            }
            // Counts are clamped into int range because slot stack counts are ints.
            int need = (int) Math.min(Integer.MAX_VALUE, needL);
            Slot slot = menu.getSlot(gridStart + i);
            ItemStack existing = slot.getItem();
            ItemStack sample = itemKey.getReadOnlyStack();
            int have = 0;
            if (!existing.isEmpty()) {
                if (!ItemStack.isSameItemSameComponents(existing, sample)) {
                    continue;
                }
                have = existing.getCount();
            }
            int missing = need - have;
            if (missing <= 0) {
                continue;
            }
            int minted = mintFromEmc(linker, provider, itemKey, missing);
            if (minted <= 0) {
                continue;
            }
            mintedAny = true;
            if (existing.isEmpty()) {
                slot.set(itemKey.copyStackWithCount(minted));
            } else {
                existing.grow(minted);
                slot.setChanged();
            }
        }
        // Other menus on the net are flagged; this menu is diffed at once so its virtual counts
        // reflect the spent EMC before the next tick.
        if (mintedAny) {
            markNetDirty(net.getId());
            MenuState state = STATES.get(menu);
            if (state != null && menu.player instanceof ServerPlayer viewer) {
                pushVirtualDiff(menu, state, buildSnapshot(menu, state), viewer);
            }
        }
    }

    /**
     * Charges the provider for up to want items and returns how many were paid for; the caller
     * must place exactly that many. Returns 0 when the item is empty, unknown to the provider,
     * without value, or unaffordable even once.
     */
    private static int mintFromEmc(ServerPlayer linker, IKnowledgeProvider provider, ItemStackKey key, int want) {
        if (want <= 0) {
            return 0;
        }
        ItemStack sample = key.getReadOnlyStack();
        if (sample.isEmpty()) {
            return 0;
        }
        ItemInfo info = ItemInfo.fromStack(sample);
        if (!provider.hasKnowledge(info)) {
            return 0;
        }
        long value = IEMCProxy.INSTANCE.getValue(info);
        if (value <= 0) {
            return 0;
        }
        long payable = payable(provider.getEmc(), value);
        // payable is already capped at AMOUNT_CAP; the extra Integer.MAX_VALUE bound keeps the int
        // cast from wrapping.
        int actual = (int) Math.min(want, Math.min(payable, Integer.MAX_VALUE));
        if (actual <= 0) {
            return 0;
        }
        BigInteger cost = BigInteger.valueOf(value).multiply(BigInteger.valueOf(actual));
        provider.setEmc(provider.getEmc().subtract(cost));
        provider.syncEmc(linker);
        return actual;
    }

    /**
     * Teaches the player items queued while they were offline, for each network they are linker
     * of. Only items that addKnowledge accepts leave the queue; the rest stay for a later call.
     * The store is marked dirty for each link that had a queue.
     */
    public static void flushPendingKnowledge(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        EmcLinkStore store = EmcLinkStore.get(server);
        UUID uuid = player.getUUID();
        IKnowledgeProvider provider = ITransmutationProxy.INSTANCE.getKnowledgeProviderFor(uuid);
        for (Map.Entry<Integer, EmcLinkStore.StoredLink> entry : new ArrayList<>(store.allLinks())) {
            EmcLinkStore.StoredLink link = entry.getValue();
            if (link == null || !uuid.equals(link.linker) || link.pendingLearn.isEmpty()) {
                continue;
            }
            List<ItemInfo> done = new ArrayList<>();
            for (ItemInfo info : link.pendingLearn.keySet()) {
                if (provider == null) {
                    break;
                }
                if (provider.addKnowledge(info)) {
                    provider.syncKnowledgeChange(player, info, true);
                    done.add(info);
                }
            }
            link.pendingLearn.keySet().removeAll(done);
            store.setDirty();
        }
    }

    /**
     * Records the stack as known to the network's linker. Items without an EMC value are ignored;
     * for an offline linker the stack is queued in the store for flushPendingKnowledge. A sync
     * packet is sent only when the knowledge was newly added.
     */
    private static void learn(MinecraftServer server, EmcLinkStore store, int netId, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        EmcLinkStore.StoredLink link = store.getLink(netId);
        if (link == null || link.linker == null) {
            return;
        }
        ItemInfo info = ItemInfo.fromStack(stack);
        if (!IEMCProxy.INSTANCE.hasValue(info)) {
            return;
        }
        ServerPlayer linker = server.getPlayerList().getPlayer(link.linker);
        if (linker == null) {
            store.queueLearn(netId, stack);
            return;
        }
        IKnowledgeProvider provider = ITransmutationProxy.INSTANCE.getKnowledgeProviderFor(link.linker);
        if (provider == null) {
            return;
        }
        if (provider.addKnowledge(info)) {
            provider.syncKnowledgeChange(linker, info, true);
        }
    }

    public static void learnNetworkClosure(DimensionsNetMenu menu, ServerPlayer viewer) {
        ClosureLearning.start(menu, viewer);
    }

    /**
     * Collects distinct Item types from stored entries with a positive amount and from a freshly
     * built virtual snapshot; components are dropped, so differently tagged stacks of one item
     * count once.
     */
    static Set<Item> collectSeedItems(DimensionsNetMenu menu) {
        Set<Item> items = new HashSet<>();
        if (menu.storage instanceof UnifiedStorage storage) {
            for (KeyAmount entry : storage.getStorage()) {
                if (entry.amount() > 0L && entry.key() instanceof ItemStackKey key && !key.isEmpty()) {
                    items.add(key.getReadOnlyStack().getItem());
                }
            }
        }
        MenuState state = ensureMenuState(menu);
        if (state != null && state.netId >= 0) {
            for (IStackKey<?> virtualKey : buildSnapshot(menu, state).keySet()) {
                if (virtualKey instanceof ItemStackKey key && !key.isEmpty()) {
                    items.add(key.getReadOnlyStack().getItem());
                }
            }
        }
        return items;
    }

    /**
     * Compares the stack's registry id with TABLE_ID; an empty stack is never a tablet.
     */
    public static boolean isTabletItem(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        return TABLE_ID.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /**
     * Short balance text for the HUD: 12345 gives 12.34K, 123456 gives 123.45K and 1234567 gives
     * 1.23M. Values of up to four digits are returned as they are, null or negative values show 0,
     * and digits are cut, not rounded.
     */
    public static String formatEmcShort(BigInteger value) {
        if (value == null || value.signum() < 0) {
            return "0";
        }
        String s = value.toString();
        if (s.length() <= 4) {
            return s;
        }
        // unit picks the suffix from the digit count: for 7 digits, (7 - 1) / 3 - 1 = 1, which is
        // M. headLen is the digit count before the point: 7 - 3 * 2 = 1.
        int unit = Math.min((s.length() - 1) / 3 - 1, EMC_SHORT_NAMES.length - 1);
        int headLen = s.length() - 3 * (unit + 1);
        return s.substring(0, headLen) + "." + s.substring(headLen, headLen + 2) + EMC_SHORT_NAMES[unit];
    }

    /**
     * Number of items of the given unit value the balance covers, rounded down and capped at
     * AMOUNT_CAP: 1000 EMC at value 64 pays for 15. A non-positive value or balance gives 0.
     */
    private static long payable(BigInteger emc, long value) {
        if (value <= 0) {
            return 0L;
        }
        BigInteger can = emc.divide(BigInteger.valueOf(value));
        if (can.signum() <= 0) {
            return 0L;
        }
        return can.min(BigInteger.valueOf(AMOUNT_CAP)).longValue();
    }
}
