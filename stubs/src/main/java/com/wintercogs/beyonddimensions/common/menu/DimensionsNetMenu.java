// Stand-in for Beyond Dimensions' net menu: 27 storage rows, a crafting widget and one row-sync group.
package com.wintercogs.beyonddimensions.common.menu;

import com.wintercogs.beyonddimensions.api.storage.handler.IStackHandler;
import com.wintercogs.beyonddimensions.common.menu.widget.CraftingWidget;
import com.wintercogs.beyonddimensions.common.menu.widget.slot.AbstractStackTypedSlot;
import com.wintercogs.beyonddimensions.common.menu.widget.slot.DisorderedSlotGroupSync;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;

public class DimensionsNetMenu extends BDBaseMenu {
    public final List<Object> slotGroupSyncs = new ArrayList<>();

    public DimensionsNetMenu(int containerId, Player player, IStackHandler storage) {
        super(containerId, player, storage);
        for (int i = 0; i < 27; i++) {
            addSlot(new AbstractStackTypedSlot(8 + i % 9 * 18, 18 + i / 9 * 18) {
            });
        }
        addWidget(new CraftingWidget(this, storage));
        slotGroupSyncs.add(new DisorderedSlotGroupSync());
    }
}
