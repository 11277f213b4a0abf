// Stand-in for Beyond Dimensions' InventoryHelper.
package com.wintercogs.beyonddimensions.util;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class InventoryHelper {
    private InventoryHelper() {
    }

    /** Moves what fits into the player's inventory and returns the rest. */
    public static ItemStack transferToPlayerInventory(Player player, ItemStack stack) {
        ItemStack rest = stack.copy();
        player.getInventory().add(rest);
        return rest;
    }
}
