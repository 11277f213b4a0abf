// Stand-in for Beyond Dimensions' crafting widget: a 3x3 grid and a result slot added to its menu, filled from
// the storage for a recipe.
package com.wintercogs.beyonddimensions.common.menu.widget;

import com.wintercogs.beyonddimensions.api.storage.handler.IStackHandler;
import com.wintercogs.beyonddimensions.api.storage.key.IStackKey;
import com.wintercogs.beyonddimensions.api.storage.key.KeyAmount;
import com.wintercogs.beyonddimensions.api.storage.key.impl.ItemStackKey;
import com.wintercogs.beyonddimensions.common.menu.BDBaseMenu;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;

public class CraftingWidget {
    private final BDBaseMenu menu;
    private final IStackHandler storage;
    private final int gridStart;

    public CraftingWidget(BDBaseMenu menu, IStackHandler storage) {
        this.menu = menu;
        this.storage = storage;
        this.gridStart = menu.slots.size();
        for (int i = 0; i < 9; i++) {
            menu.slots.add(new Slot(30 + i % 3 * 18, 80 + i / 3 * 18));
        }
        menu.slots.add(new Slot(124, 98));
    }

    public int gridStart() {
        return gridStart;
    }

    public int gridEnd() {
        return gridStart + 9;
    }

    public int resultSlot() {
        return gridStart + 9;
    }

    /** Puts what the storage holds of each ingredient into empty grid slots; true when every one was there. */
    public boolean fillRecipe(List<IStackKey<?>> inputKeys, List<Long> amount, boolean compressOverflow, ResourceLocation recipe) {
        boolean complete = true;
        for (int i = 0; i < Math.min(9, inputKeys.size()); i++) {
            Slot slot = menu.slots.get(gridStart + i);
            if (!(inputKeys.get(i) instanceof ItemStackKey key) || key.isEmpty() || !slot.getItem().isEmpty()) continue;
            long want = Math.min(amount.get(i), storage.getStackByKey(key).amount());
            if (want > 0) {
                KeyAmount taken = storage.extract(key, want, false, false);
                slot.set(key.copyStackWithCount(taken.amount()));
            }
            complete &= want >= amount.get(i);
        }
        return complete;
    }
}
