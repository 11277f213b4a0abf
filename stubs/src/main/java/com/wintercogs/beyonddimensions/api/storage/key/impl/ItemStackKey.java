// Stand-in for Beyond Dimensions' ItemStackKey: an item key, equal for equal items.
package com.wintercogs.beyonddimensions.api.storage.key.impl;

import com.wintercogs.beyonddimensions.api.storage.key.IStackKey;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemStackKey implements IStackKey<ItemStack> {
    private final ItemStack stack;

    public ItemStackKey(ItemStack stack) {
        this.stack = stack.copyWithCount(1);
    }

    public Item getSource() {
        return stack.getItem();
    }

    @Override
    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public ItemStack getReadOnlyStack() {
        return stack;
    }

    public ItemStack copyStack() {
        return stack.copy();
    }

    public ItemStack copyStackWithCount(long count) {
        return stack.copyWithCount((int) Math.min(count, Integer.MAX_VALUE));
    }

    public long getVanillaMaxStackSize() {
        return stack.getMaxStackSize();
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the item, so stacks that differ in components share one key here; Beyond
        // Dimensions' key tells them apart.
        return o instanceof ItemStackKey other && other.getSource() == getSource();
    }

    @Override
    public int hashCode() {
        return getSource().hashCode();
    }

    @Override
    public String toString() {
        return getSource().toString();
    }
}
