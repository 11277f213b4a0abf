// Stand-in for Beyond Dimensions' screen base, which its net screen uses.
package com.wintercogs.beyonddimensions.client.ui.base;

import dev.compixel.forge.ComposeInventoryScreen;

import net.minecraft.world.inventory.AbstractContainerMenu;

public class BdInventoryScreen<T extends AbstractContainerMenu> extends ComposeInventoryScreen<T> {
    public BdInventoryScreen(T menu) {
        super(menu);
    }
}
