// Stand-in for Beyond Dimensions' base menu: a player's view of a storage, with widgets and its own click path.
package com.wintercogs.beyonddimensions.common.menu;

import com.wintercogs.beyonddimensions.api.storage.handler.IStackHandler;
import com.wintercogs.beyonddimensions.api.storage.key.KeyAmount;
import com.wintercogs.beyonddimensions.api.storage.key.impl.ItemStackKey;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class BDBaseMenu extends AbstractContainerMenu {
    public final Player player;
    public final IStackHandler storage;
    private final List<Object> widgets = new ArrayList<>();

    protected BDBaseMenu(int containerId, Player player, IStackHandler storage) {
        super(containerId);
        this.player = player;
        this.storage = storage;
    }

    protected void addWidget(Object widget) {
        widgets.add(widget);
    }

    public <T> T widget(Class<T> type) {
        for (Object widget : widgets) {
            if (type.isInstance(widget)) return type.cast(widget);
        }
        return null;
    }

    /** A click on a storage row: takes up to a stack of it from the storage onto the empty cursor. */
    public void customClickHandler(int slotIndex, KeyAmount clickedStack, int button, int modifiers, long dimensionsNetSpace) {
        if (getCarried().isEmpty() && clickedStack != null && clickedStack.key() instanceof ItemStackKey key) {
            KeyAmount taken = storage.extract(key, Math.min(clickedStack.amount(), key.getVanillaMaxStackSize()), false, false);
            if (taken.amount() > 0) setCarried(key.copyStackWithCount(taken.amount()));
        }
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
    }
}
