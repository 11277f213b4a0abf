/*
 * Tests the learn action end to end. Each test builds shapeless recipes, fills the net and links
 * it to a linker. It then sends the closure payload from an open net screen and ticks the server
 * so the learning job can run, and checks the linker's knowledge and chat. Recipes live in a list
 * that is pushed whole to the server's recipe manager after each addition. The last three tests
 * cover the two refusal messages and a job that must not outlive the server it started on.
 */
package com.beldano.beyondeamc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldano.beyondeamc.emc.ClosureLearning;
import com.beldano.beyondeamc.net.EmcClosurePayload;
import com.wintercogs.beyonddimensions.common.menu.DimensionsNetMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import moze_intel.projecte.api.ItemInfo;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The learn button: everything craftable from the net's items is taught to the linker. */
class ClosureLearningTest extends EmcTestBase {
    /**
     * Grows across one test; recipe() replaces the manager's recipes with this whole list each
     * time, so earlier recipes stay in effect.
     */
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    private void recipe(Item result, Item... ingredients) {
        // The id comes from the list size, so ids stay distinct until the list is cleared.
        recipes.add(new RecipeHolder<>(ResourceLocation.parse("test:recipe_" + recipes.size()),
                new ShapelessRecipe(new ItemStack(result), Arrays.stream(ingredients).map(Ingredient::of).toList())));
        host.server.getRecipeManager().replaceRecipes(recipes);
    }

    private boolean knows(Item item) {
        return knowledge(player.getUUID()).hasKnowledge(ItemInfo.fromItem(item));
    }

    private void learn() {
        // The net screen is opened first because the server handlers act on the player's open net
        // menu and do nothing without one.
        host.openNet(net);
        PacketDistributor.sendToServer(new EmcClosurePayload());
    }

    @Test
    void learnsWhatTheNetsItemsCraftInto() {
        Item ore = item(0);
        Item coal = item(0);
        Item ingot = item(50);
        recipe(ingot, ore, coal);
        insert(ore, 1);
        insert(coal, 1);
        link(player.getUUID(), 0);
        learn();
        // The job runs over server ticks, so its result and its chat line appear only after
        // ticking; ten ticks are enough here.
        tick(10);
        assertTrue(knows(ingot));
        // Ore, coal and ingot are the three reachable items; only the ingot, the one item with a
        // value, counts as newly learned.
        assertEquals(List.of("Learning done: 1 new items learned, 3 items reachable."), chat(player));
    }

    @Test
    void aRecipeCountsOnlyOnceEverySlotIsMetAndChainsFromThere() {
        Item ore = item(0);
        Item gem = item(7);
        Item missing = item(0);
        Item ingot = item(50);
        Item block = item(450);
        Item rod = item(60);
        // Block needs missing, which is neither stored nor known, so its recipe never completes;
        // ingot comes from ore, and rod from ingot plus gem, which only the linker's knowledge
        // supplies.
        recipe(block, ingot, missing);
        recipe(ingot, ore);
        recipe(rod, ingot, gem);
        insert(ore, 1);
        link(player.getUUID(), 20, gem);
        learn();
        tick(10);
        assertTrue(knows(rod));
        assertFalse(knows(block));
    }

    @Test
    void aReloadDuringARunStartsItOverOnTheNewRecipes() {
        Item ore = item(0);
        Item ingot = item(50);
        Item rod = item(60);
        recipe(ingot, ore);
        insert(ore, 1);
        link(player.getUUID(), 0);
        learn();
        // Two ticks leave the first run unfinished, since the ingot stays unlearned below.
        tick(2);
        recipes.clear();
        // Neither of these two recipes can fire, because their ingredients are fresh items the net
        // lacks; the old ingot recipe is no longer in the list.
        recipe(item(5), item(0));
        recipe(item(5), item(0));
        recipe(rod, ore);
        host.server.reloadRecipes(recipes);
        tick(10);
        assertTrue(knows(rod));
        assertFalse(knows(ingot));
        // Ore and rod are the two reachable items, and rod the one new one.
        assertEquals(List.of("Learning done: 1 new items learned, 2 items reachable."), chat(player));
    }

    @Test
    void anUnlinkedNetNeedsATabletFirst() {
        learn();
        assertEquals(List.of("Link this net to EMC first."), chat(player));
    }

    @Test
    void anOfflineLinkerCannotLearn() {
        // A random UUID belongs to no player on the server, so the linker counts as offline.
        link(UUID.randomUUID(), 0);
        learn();
        assertEquals(List.of("The net's EMC linker is not online."), chat(player));
    }

    @Test
    void stoppingTheServerDropsARunningJob() throws Exception {
        link(player.getUUID(), 0);
        learn();
        UUID linker = player.getUUID();
        // The job started by learn() belongs to this server and has had no tick to finish.
        stopHost();
        host = new Host();
        // The same UUID as before, so a job kept from the stopped server would be one for this
        // very linker.
        ServerPlayer again = new ServerPlayer(host.server, linker);
        host.server.getPlayerList().placeNewPlayer(again);
        link(linker, 0);
        // Started directly on a fresh menu for the new player, with no screen open.
        ClosureLearning.start(new DimensionsNetMenu(-1, again, net.getUnifiedStorage()), again);
        tick(10);
        // The net holds nothing, so the counts are zero, and only this run's message reaches the
        // new player.
        assertEquals(List.of("Learning done: 0 new items learned, 0 items reachable."), chat(again));
    }
}
