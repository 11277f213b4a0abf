// Stand-in for Beyond Dimensions' storage-row slot.
package com.wintercogs.beyonddimensions.common.menu.widget.slot;

import net.minecraft.world.inventory.Slot;

public abstract class AbstractStackTypedSlot extends Slot {
    protected AbstractStackTypedSlot(int x, int y) {
        super(x, y);
    }
}
