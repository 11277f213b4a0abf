// Stand-in for Minecraft's player Inventory: 36 slots of stacks up to 64.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));

    /** Merges into stacks of the same item, then fills empty slots; shrinks stack by what fit. */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack slot = items.get(i);
                if (pass == 0 && (slot.isEmpty() || !ItemStack.isSameItemSameComponents(slot, stack))) continue;
                if (pass == 1 && !slot.isEmpty()) continue;
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize() - slot.getCount());
                if (moved <= 0) continue;
                if (slot.isEmpty()) items.set(i, stack.copyWithCount(moved));
                else slot.grow(moved);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }
}
