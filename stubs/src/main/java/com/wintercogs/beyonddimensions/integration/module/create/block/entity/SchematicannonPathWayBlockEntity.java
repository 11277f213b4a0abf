// Stand-in for Beyond Dimensions' schematicannon pathway: shows a net's items to a schematicannon as slots.
package com.wintercogs.beyonddimensions.integration.module.create.block.entity;

import com.wintercogs.beyonddimensions.api.dimensionnet.UnifiedStorage;
import com.wintercogs.beyonddimensions.api.storage.key.IStackKey;
import com.wintercogs.beyonddimensions.api.storage.key.KeyAmount;
import com.wintercogs.beyonddimensions.api.storage.key.impl.ItemStackKey;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class SchematicannonPathWayBlockEntity {
    /** One slot per key the schematicannon asks for. */
    public static class NetedSchematicannonItemHandler {
        private final UnifiedStorage storage;
        private final List<IStackKey<?>> slotKeys;

        public NetedSchematicannonItemHandler(UnifiedStorage storage, List<IStackKey<?>> slotKeys) {
            this.storage = storage;
            this.slotKeys = slotKeys;
        }

        public ItemStack getStackInSlot(int slot) {
            KeyAmount entry = storage.getStackByKey(slotKeys.get(slot));
            if (entry.isEmpty() || !(entry.key() instanceof ItemStackKey key)) return ItemStack.EMPTY;
            return key.copyStackWithCount(Math.min(entry.amount(), key.getVanillaMaxStackSize()));
        }
    }
}
