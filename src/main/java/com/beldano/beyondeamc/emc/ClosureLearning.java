/*
 * Works out every item that can be crafted, directly or through chains of recipes, from the items
 * stored in a dimension network, then teaches the network's linked player each of those items that
 * has an EMC value. `start` checks the viewer's menu, the network link and the online linker, then
 * registers a `Job` seeded with the network's items, one per linker UUID. Each server tick either
 * builds the shared `RecipeGraph` index in slices or advances every job through INIT, PROPAGATE
 * and LEARN within fixed budgets. The index is static state shared by all jobs and is rebuilt
 * whenever the server's `RecipeManager` instance changes.
 */
package com.beldano.beyondeamc.emc;

import com.beldano.beyondeamc.net.EmcLinkStore;
import com.wintercogs.beyonddimensions.api.dimensionnet.DimensionsNet;
import com.wintercogs.beyonddimensions.api.dimensionnet.UnifiedStorage;
import com.wintercogs.beyonddimensions.common.menu.DimensionsNetMenu;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import moze_intel.projecte.api.ItemInfo;
import moze_intel.projecte.api.capabilities.IKnowledgeProvider;
import moze_intel.projecte.api.proxy.IEMCProxy;
import moze_intel.projecte.api.proxy.ITransmutationProxy;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tick-sliced closure learning: indexes recipes, propagates everything craftable from the
 * network's seed items, then teaches the discovered items that have EMC to the linker.
 */
public final class ClosureLearning {

    private static final Logger LOGGER = LoggerFactory.getLogger("beyond_emc_addon/closure");

    /**
     * Caps how many recipes are indexed; once reached, `buildStep` marks the index ready, and
     * recipes past that point are never considered.
     */
    private static final int MAX_ENTRIES = 60_000;
    private static final int INDEX_RECIPES_PER_TICK = 250;
    private static final int INIT_ENTRIES_PER_TICK = 4_000;
    /**
     * Counts every reverse edge visited during propagation, including edges whose slot was already
     * satisfied.
     */
    private static final int EDGE_BUDGET_PER_TICK = 24_000;
    private static final int LEARN_PER_TICK = 64;

    /**
     * Shared zero-length option list for ingredients that resolve to no items; `initStep` marks
     * such slots satisfied straight away.
     */
    private static final Item[] EMPTY_SLOTS = new Item[0];

    /**
     * One index for all jobs, built lazily by `graph` and cleared on server stop.
     */
    private static RecipeGraph graph;
    /**
     * Keyed by the linker's UUID, so `start` refuses a second run for the same linker while one is
     * pending.
     */
    private static final Map<UUID, Job> JOBS = new HashMap<>();

    private ClosureLearning() {}

    public static void onServerTick(ServerTickEvent.Post event) {
        tick(event.getServer());
    }

    public static void onServerStopping(ServerStoppingEvent event) {
        graph = null;
        JOBS.clear();
    }

    /**
     * Each failed check messages the viewer and returns without creating a job. The linker must be
     * online and have a knowledge provider, because learning later writes to that player's
     * knowledge.
     */
    public static void start(DimensionsNetMenu menu, ServerPlayer viewer) {
        MinecraftServer server = viewer.getServer();
        if (server == null) return;
        if (!(menu.storage instanceof UnifiedStorage storage)) {
            viewer.sendSystemMessage(Component.translatable("chat.beyond_emc_addon.need_table"));
            return;
        }
        DimensionsNet net = storage.getNet();
        // A negative network id is treated the same as having no network.
        if (net == null || net.getId() < 0) {
            viewer.sendSystemMessage(Component.translatable("chat.beyond_emc_addon.need_table"));
            return;
        }
        EmcLinkStore.StoredLink link = EmcLinkStore.get(server).getLink(net.getId());
        if (link == null || link.linker == null) {
            viewer.sendSystemMessage(Component.translatable("chat.beyond_emc_addon.need_table"));
            return;
        }
        UUID owner = link.linker;
        ServerPlayer linker = server.getPlayerList().getPlayer(owner);
        IKnowledgeProvider provider = ITransmutationProxy.INSTANCE.getKnowledgeProviderFor(owner);
        if (linker == null || provider == null) {
            viewer.sendSystemMessage(Component.translatable("chat.beyond_emc_addon.closure_unavailable"));
            return;
        }
        if (JOBS.containsKey(owner)) {
            viewer.sendSystemMessage(Component.translatable("chat.beyond_emc_addon.closure_running"));
            return;
        }
        Job job = new Job(owner, viewer.getUUID(), net.getId());
        // Seeds go into both the known set and the queue, so propagation also walks their edges;
        // slots they already covered during INIT are skipped there.
        job.have.addAll(EmcService.collectSeedItems(menu));
        job.queue.addAll(job.have);
        JOBS.put(owner, job);
        // Creates or refreshes the index now, so the next tick can start building it.
        graph(server);
    }

    private static void tick(MinecraftServer server) {
        // Job and index state are plain collections, so they are only touched on the server
        // thread.
        if (server == null || !server.isSameThread()) return;
        if (JOBS.isEmpty()) {
            // Drop a half-built index once no job needs it anymore.
            if (graph != null && !graph.ready) graph = null;
            return;
        }
        RecipeGraph g = graph(server);
        // While the index is incomplete, no job advances; each tick indexes one slice.
        if (!g.ready) {
            g.buildStep();
            return;
        }
        // Finished owners are collected and removed after the loop, because removing entries from
        // `JOBS` while iterating its entry set would throw.
        List<UUID> finished = null;
        for (Map.Entry<UUID, Job> entry : JOBS.entrySet()) {
            if (entry.getValue().tick(server, g)) {
                if (finished == null) finished = new ArrayList<>();
                finished.add(entry.getKey());
            }
        }
        if (finished != null) finished.forEach(JOBS::remove);
    }

    private static RecipeGraph graph(MinecraftServer server) {
        RecipeManager manager = server.getRecipeManager();
        // Compared by identity: a reload that installs a new `RecipeManager` discards the old
        // index, and jobs detect the swap through `indexed != g`.
        if (graph == null || graph.manager != manager) {
            graph = new RecipeGraph(server, manager);
            LOGGER.info("Indexing {} recipes for closure learning", graph.recipes.size());
        }
        return graph;
    }

    /** Recipe index built incrementally: one entry per recipe plus a reverse map from ingredient item to slots. */
    private static final class RecipeGraph {
        final MinecraftServer server;
        final RecipeManager manager;
        final List<RecipeHolder<?>> recipes;
        final List<Entry> entries = new ArrayList<>();
        final Map<Item, List<Edge>> reverse = new HashMap<>();

        int cursor;
        int totalSlots;
        boolean ready;

        RecipeGraph(MinecraftServer server, RecipeManager manager) {
            this.server = server;
            this.manager = manager;
            // A snapshot, so `cursor` walks a list that cannot change between ticks.
            this.recipes = List.copyOf(manager.getRecipes());
        }

        void buildStep() {
            int budget = INDEX_RECIPES_PER_TICK;
            // The post-decrement lets exactly 250 recipes through per call; with 600 recipes, the
            // index becomes ready on the third call.
            while (cursor < recipes.size() && budget-- > 0) {
                // Only recipes that pass `index`'s checks add entries, so skipped recipes do not
                // count toward the cap.
                if (entries.size() >= MAX_ENTRIES) {
                    ready = true;
                    LOGGER.info("Closure index truncated at {} entries", entries.size());
                    return;
                }
                RecipeHolder<?> holder = recipes.get(cursor++);
                try {
                    index(holder);
                } catch (RuntimeException ex) {
                    LOGGER.debug("Skipping recipe {}: {}", holder.id(), ex.toString());
                }
            }
            if (cursor >= recipes.size()) {
                ready = true;
                LOGGER.info("Closure index ready: {} entries, {} slots, {} items",
                        entries.size(), totalSlots, reverse.size());
            }
        }

        /**
         * Skips recipes with no ingredients or an empty result. Each ingredient becomes a slot
         * with global number `base + s`: a first entry with three ingredients gets slots 0–2, and
         * a following two-ingredient entry gets base 3 and slots 3–4.
         */
        private void index(RecipeHolder<?> holder) {
            Recipe<?> recipe = holder.value();
            List<Ingredient> ingredients = recipe.getIngredients();
            if (ingredients.isEmpty()) return;
            ItemStack output = recipe.getResultItem(server.registryAccess());
            if (output.isEmpty()) return;

            Item[][] slots = new Item[ingredients.size()][];
            for (int i = 0; i < ingredients.size(); i++) {
                ItemStack[] options = ingredients.get(i).getItems();
                if (options.length == 0) {
                    slots[i] = EMPTY_SLOTS;
                    continue;
                }
                // Deduplication keeps one edge per item per slot, even when an ingredient lists
                // the same item in several stacks.
                LinkedHashSet<Item> dedup = new LinkedHashSet<>();
                for (ItemStack option : options) {
                    if (!option.isEmpty()) dedup.add(option.getItem());
                }
                slots[i] = dedup.isEmpty() ? EMPTY_SLOTS : dedup.toArray(new Item[0]);
            }

            int base = totalSlots;
            totalSlots += slots.length;
            int index = entries.size();
            entries.add(new Entry(output.getItem(), slots, base));
            for (int s = 0; s < slots.length; s++) {
                for (Item option : slots[s]) {
                    // The reverse map lets propagation jump from a newly known item straight to
                    // every slot that accepts it.
                    reverse.computeIfAbsent(option, k -> new ArrayList<>())
                            .add(new Edge(index, base + s));
                }
            }
        }
    }

    /**
     * `base` is the global number of the entry's first slot, which indexes the job's `satisfied`
     * bits.
     */
    private record Entry(Item output, Item[][] slots, int base) {}

    /**
     * `entry` indexes `entries` and `remaining`; `slot` is the global slot number.
     */
    private record Edge(int entry, int slot) {}

    private enum Phase { INIT, PROPAGATE, LEARN, DONE }

    private static final class Job {
        final UUID owner;
        final UUID viewer;
        final int netId;
        /**
         * Holds the seeds plus every discovered output. Insertion order is discovery order, which
         * later becomes the learn order.
         */
        final LinkedHashSet<Item> have = new LinkedHashSet<>();
        final ArrayDeque<Item> queue = new ArrayDeque<>();

        Phase phase = Phase.INIT;

        // INIT cursors
        int[] remaining;
        /**
         * One bit per global slot, set once the slot counts as covered.
         */
        BitSet satisfied;
        int initCursor;
        // The index both arrays are sized for, and the items the run started from.
        RecipeGraph indexed;
        Set<Item> seeds;

        // PROPAGATE cursors
        Item current;
        int edgeCursor;

        // LEARN cursors
        List<Item> learnOrder;
        int learnCursor;
        int learned;

        Job(UUID owner, UUID viewer, int netId) {
            this.owner = owner;
            this.viewer = viewer;
            this.netId = netId;
        }

        boolean tick(MinecraftServer server, RecipeGraph g) {
            // Reports completion until `tick` removes the job from `JOBS`.
            if (phase == Phase.DONE) return true;
            // A reload replaces the index, so counts sized for the old one would be read against the
            // new one; the run starts over from its seeds instead. LEARN no longer reads the index.
            if (indexed != null && indexed != g && phase != Phase.LEARN) {
                // Discovered outputs are dropped and only the seeds are kept and requeued, so the
                // restarted run rebuilds its counts against the new index.
                have.retainAll(seeds);
                queue.clear();
                queue.addAll(have);
                // A null `remaining` makes `initStep` reallocate both arrays and record the new
                // index.
                remaining = null;
                initCursor = 0;
                current = null;
                phase = Phase.INIT;
            }
            switch (phase) {
                case INIT -> initStep(g);
                case PROPAGATE -> propagateStep(g);
                case LEARN -> learnStep(server);
                default -> {
                }
            }
            return phase == Phase.DONE;
        }

        /**
         * Counts, per entry, the slots no known item covers yet. For an entry with one empty
         * ingredient, one ingredient that lists a seed, and one that lists no known item, two bits
         * are set and `remaining` ends at 1.
         */
        private void initStep(RecipeGraph g) {
            // Both arrays are sized from the index this run is on; tick starts the run over when a
            // reload replaces it.
            if (remaining == null) {
                remaining = new int[g.entries.size()];
                satisfied = new BitSet(g.totalSlots);
                indexed = g;
                seeds = Set.copyOf(have);
            }
            int budget = INIT_ENTRIES_PER_TICK;
            while (initCursor < g.entries.size() && budget-- > 0) {
                Entry entry = g.entries.get(initCursor);
                Item[][] slots = entry.slots();
                for (int s = 0; s < slots.length; s++) {
                    if (slots[s].length == 0) {
                        // An ingredient with no items needs nothing, so it counts as satisfied.
                        satisfied.set(entry.base() + s);
                    } else if (intersects(slots[s])) {
                        // Already covered by a known item; not counted in `remaining`.
                        satisfied.set(entry.base() + s);
                    } else {
                        remaining[initCursor]++;
                    }
                }
                initCursor++;
            }
            if (initCursor >= g.entries.size()) {
                // Entries whose slots are all covered are craftable from the start, so their
                // outputs are queued before propagation begins.
                for (int i = 0; i < g.entries.size(); i++) {
                    if (remaining[i] == 0) enqueue(g.entries.get(i).output());
                }
                phase = Phase.PROPAGATE;
            }
        }

        private boolean intersects(Item[] options) {
            for (Item option : options) {
                if (have.contains(option)) return true;
            }
            return false;
        }

        /**
         * Breadth-first walk over the queue. The first edge to reach an unsatisfied slot sets its
         * bit and lowers its entry's count; at zero, the output becomes known and is queued.
         * `current` and `edgeCursor` persist, so a long edge list can span several ticks.
         */
        private void propagateStep(RecipeGraph g) {
            int budget = EDGE_BUDGET_PER_TICK;
            while (budget > 0) {
                if (current == null) {
                    current = queue.pollFirst();
                    if (current == null) {
                        phase = Phase.LEARN;
                        return;
                    }
                    edgeCursor = 0;
                }
                List<Edge> edges = g.reverse.get(current);
                if (edges == null) {
                    current = null;
                    continue;
                }
                while (edgeCursor < edges.size() && budget > 0) {
                    Edge edge = edges.get(edgeCursor++);
                    budget--;
                    int slot = edge.slot();
                    // Each slot decrements its entry at most once, however many known items fit
                    // it.
                    if (satisfied.get(slot)) continue;
                    satisfied.set(slot);
                    int idx = edge.entry();
                    if (--remaining[idx] == 0) enqueue(g.entries.get(idx).output());
                }
                if (edgeCursor >= edges.size()) current = null;
            }
        }

        private void enqueue(Item item) {
            // Items already known are never queued twice, so each item's edges are walked once per
            // run.
            if (!have.add(item)) return;
            queue.addLast(item);
        }

        private void learnStep(MinecraftServer server) {
            // Snapshot of everything discovered, taken once so the cursor stays valid.
            if (learnOrder == null) learnOrder = new ArrayList<>(have);
            if (learnCursor >= learnOrder.size()) {
                finish(server);
                return;
            }
            IKnowledgeProvider provider = ITransmutationProxy.INSTANCE.getKnowledgeProviderFor(owner);
            ServerPlayer linker = server.getPlayerList().getPlayer(owner);
            // If the linker has gone offline, the run ends early and reports what was learned so
            // far.
            if (provider == null || linker == null) {
                finish(server);
                return;
            }
            int budget = LEARN_PER_TICK;
            // The budget counts every item examined, including those skipped below.
            while (learnCursor < learnOrder.size() && budget-- > 0) {
                Item item = learnOrder.get(learnCursor++);
                ItemInfo info = ItemInfo.fromItem(item);
                // Items without an EMC value, or already known, are skipped. Only a successful
                // `addKnowledge` is synced to the client and counted.
                if (!IEMCProxy.INSTANCE.hasValue(info)) continue;
                if (provider.hasKnowledge(info)) continue;
                if (provider.addKnowledge(info)) {
                    provider.syncKnowledgeChange(linker, info, true);
                    learned++;
                }
            }
            if (learnCursor >= learnOrder.size()) finish(server);
        }

        /**
         * The reported discovered count includes the seeds, so it is at least the number of seed
         * items.
         */
        private void finish(MinecraftServer server) {
            phase = Phase.DONE;
            ServerPlayer v = server.getPlayerList().getPlayer(viewer);
            if (v != null) {
                v.sendSystemMessage(Component.translatable("chat.beyond_emc_addon.closure_done", learned, have.size()));
            }
            LOGGER.info("Closure learning for net {} finished: learned {}, discovered {}", netId, learned, have.size());
        }
    }
}
