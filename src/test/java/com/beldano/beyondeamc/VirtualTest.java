/*
 * Tests virtual rows and every way the net hands them out. Virtual rows are entries for items the
 * linker knows and can afford but the net does not store. The ways out are clicks on a row, plain
 * extraction, recipe filling, the net feeder, pick block and the schematicannon pathway. Each
 * minted item is paid from the linker's EMC at the item's value, so each test checks the item
 * count against the EMC left.
 */
package com.beldano.beyondeamc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wintercogs.beyonddimensions.api.storage.key.KeyAmount;
import com.wintercogs.beyonddimensions.common.item.NetFeederItem;
import com.wintercogs.beyonddimensions.common.menu.DimensionsNetMenu;
import com.wintercogs.beyonddimensions.common.menu.widget.CraftingWidget;
import com.wintercogs.beyonddimensions.integration.module.create.block.entity.SchematicannonPathWayBlockEntity;
import com.wintercogs.beyonddimensions.network.packet.c2s.PickBlockFromNetPacket;

import java.math.BigInteger;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

/** Known items the linker can pay for: virtual rows, clicks on them, and the net's other ways to take items. */
class VirtualTest extends EmcTestBase {

    private int inventoryCount(Item item) {
        // Counts only the main inventory list.
        return player.getInventory().items.stream().filter(s -> s.getItem() == item).mapToInt(ItemStack::getCount).sum();
    }

    private boolean click(DimensionsNetMenu menu, Item item, long rowAmount, int button, int modifiers) {
        // Clicks a row showing rowAmount; as used below, button 0 is left, 1 is right, and
        // modifiers 1 is shift. The result is whether the cursor holds anything afterwards.
        menu.customClickHandler(0, new KeyAmount(key(item), rowAmount), button, modifiers, 0);
        return !menu.getCarried().isEmpty();
    }

    @Test
    void knownAffordableItemsAppearAsRowsAndLeaveWhenUnaffordable() {
        Item gem = item(10);
        link(player.getUUID(), 95, gem);
        host.openNet(net);
        tick(1);
        // 95 EMC at 10 each affords 9, rounded down.
        assertEquals(9L, clientRows().shown.get(key(gem)));
        knowledge(player.getUUID()).setEmc(BigInteger.valueOf(9));
        // Below one item's price the row leaves; eight ticks give the server time to send the
        // update.
        tick(8);
        assertTrue(clientRows().shown.isEmpty());
    }

    @Test
    void rowLeavesOnceTheNetStoresTheItem() {
        // Linked to an offline player, an inserted item is stored rather than sold.
        UUID offline = UUID.randomUUID();
        Item gem = item(10);
        link(offline, 100, gem);
        host.openNet(net);
        tick(1);
        // 100 EMC at 10 each.
        assertEquals(10L, clientRows().shown.get(key(gem)));
        // The linker is offline, so the gem is stored, not sold; once the net stores the item, the
        // virtual row goes.
        insert(gem, 1);
        tick(8);
        assertTrue(clientRows().shown.isEmpty());
    }

    @Test
    void clickingARowMintsAStackOrHalfOfOneToTheCursor() {
        Item gem = item(2);
        link(player.getUUID(), 1000, gem);
        DimensionsNetMenu menu = host.openNet(net);
        assertTrue(click(menu, gem, 500, 0, 0));
        // A left click mints one full stack whatever the row shows, costing 64 × 2 = 128.
        assertEquals(64, menu.getCarried().getCount());
        assertEquals(1000 - 128, emc(player.getUUID()));
        menu.setCarried(ItemStack.EMPTY);
        assertTrue(click(menu, gem, 500, 1, 0));
        // A right click mints half a stack.
        assertEquals(32, menu.getCarried().getCount());
    }

    @Test
    void shiftClickFillsTheInventoryUpTo2880AndDropsTheRest() {
        Item gem = item(1);
        link(player.getUUID(), 10_000, gem);
        DimensionsNetMenu menu = host.openNet(net);
        // Shift sends the items to the inventory, so the cursor stays empty.
        assertFalse(click(menu, gem, 4096, 0, 1));
        assertEquals(36 * 64, inventoryCount(gem));
        assertEquals(2880 - 36 * 64, player.dropped.get(0).getCount());
        // 2880 is 45 stacks: 36 slots hold 2304, the remaining 576 are dropped, and all are paid
        // at 1 each.
        assertEquals(10_000 - 2880, emc(player.getUUID()));
    }

    @Test
    void clickWithAStackOnTheCursorIsLeftToTheNet() {
        Item gem = item(1);
        Item held = item(1);
        link(player.getUUID(), 100, gem);
        DimensionsNetMenu menu = host.openNet(net);
        menu.setCarried(new ItemStack(held));
        click(menu, gem, 50, 0, 0);
        assertEquals(held, menu.getCarried().getItem());
        // The held stack is untouched and nothing is charged.
        assertEquals(100, emc(player.getUUID()));
    }

    @Test
    void clickWhileTheLinkerIsOfflineMintsNothing() {
        UUID offline = UUID.randomUUID();
        Item gem = item(1);
        link(offline, 100, gem);
        DimensionsNetMenu menu = host.openNet(net);
        assertFalse(click(menu, gem, 50, 0, 0));
        // The offline linker's EMC is untouched.
        assertEquals(100, emc(offline));
    }

    @Test
    void extractingWhatTheNetLacksMintsItAndSimulatingCostsNothing() {
        Item gem = item(3);
        link(player.getUUID(), 30, gem);
        KeyAmount simulated = net.getUnifiedStorage().extract(key(gem), 5, true, false);
        // Simulation reports 5 as available without charging.
        assertEquals(5, simulated.amount());
        assertEquals(30, emc(player.getUUID()));
        KeyAmount taken = net.getUnifiedStorage().extract(key(gem), 20, false, false);
        // 30 EMC at 3 each pays for 10 of the 20 asked, leaving 0.
        assertEquals(10, taken.amount());
        assertEquals(0, emc(player.getUUID()));
    }

    @Test
    void recipeFillMintsMissingIngredientsIntoTheGrid() {
        Item stick = item(4);
        Item plank = item(0);
        insert(plank, 1);
        link(player.getUUID(), 100, stick);
        DimensionsNetMenu menu = host.openNet(net);
        CraftingWidget grid = menu.widget(CraftingWidget.class);
        grid.fillRecipe(List.of(key(plank), key(stick)), List.of(1L, 2L), false, ResourceLocation.parse("test:recipe"));
        // The one stored plank fills the first grid slot from storage; the two sticks are minted
        // for 2 × 4 = 8, leaving 92.
        assertEquals(plank, menu.getSlot(grid.gridStart()).getItem().getItem());
        assertEquals(2, menu.getSlot(grid.gridStart() + 1).getItem().getCount());
        assertEquals(92, emc(player.getUUID()));
    }

    @Test
    void netFeederEatsVirtualFood() {
        Item bread = item("test:bread", new Item.Properties().food(new FoodProperties(5, 6f)), 24);
        link(player.getUUID(), 100, bread);
        player.getFoodData().setFoodLevel(10);
        NetFeederItem feeder = new NetFeederItem(new Item.Properties());
        feeder.workContent(new ItemStack(feeder), player.level(), player, 0, false);
        // Bread restores 5, taking food from 10 to 15, and costs its 24 EMC.
        assertEquals(15, player.getFoodData().getFoodLevel());
        assertEquals(76, emc(player.getUUID()));
    }

    @Test
    void pickBlockTakesAVirtualStack() {
        Item stone = item(1);
        link(player.getUUID(), 100, stone);
        new PickBlockFromNetPacket(new ItemStack(stone)).handleInServer(new NetworkRegistry.Context(player));
        assertEquals(64, inventoryCount(stone));
        // One stack of 64 at 1 each, leaving 36.
        assertEquals(36, emc(player.getUUID()));
    }

    @Test
    void schematicannonPathwaySeesAVirtualEntry() {
        Item stone = item(1);
        link(player.getUUID(), 100, stone);
        SchematicannonPathWayBlockEntity.NetedSchematicannonItemHandler pathway =
                new SchematicannonPathWayBlockEntity.NetedSchematicannonItemHandler(net.getUnifiedStorage(), List.of(key(stone)));
        // The pathway sees a stack of 64 although 100 could be paid for, and looking charges
        // nothing.
        assertEquals(64, pathway.getStackInSlot(0).getCount());
        assertEquals(100, emc(player.getUUID()));
    }
}
