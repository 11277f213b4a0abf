// Stand-in for Beyond Dimensions' Net Feeder: while carried by a hungry player, feeds them food from their net.
package com.wintercogs.beyonddimensions.common.item;

import com.wintercogs.beyonddimensions.api.dimensionnet.DimensionsNet;
import com.wintercogs.beyonddimensions.api.dimensionnet.UnifiedStorage;
import com.wintercogs.beyonddimensions.api.storage.key.KeyAmount;
import com.wintercogs.beyonddimensions.api.storage.key.impl.ItemStackKey;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class NetFeederItem extends Item {
    public NetFeederItem(Properties properties) {
        super(properties);
    }

    /** Eats one of the first food item the net matches. */
    public void workContent(ItemStack stack, Level level, Entity holder, int slotId, boolean isSelected) {
        if (level.isClientSide() || !(holder instanceof Player player) || !player.getFoodData().needsFood()) return;
        DimensionsNet net = DimensionsNet.getNetFromPlayer(player);
        if (net == null) return;
        UnifiedStorage storage = net.getUnifiedStorage();
        for (Holder.Reference<Item> food : BuiltInRegistries.ITEM.holders().toList()) {
            ItemStack sample = new ItemStack(food.value());
            if (sample.getFoodProperties(player) == null) continue;
            List<KeyAmount> matches = storage.getFuzzyMatches(new ItemStackKey(sample));
            if (matches.isEmpty()) continue;
            if (storage.extract(matches.get(0).key(), 1, false, false).amount() > 0) {
                player.getFoodData().eat(sample.getFoodProperties(player));
                return;
            }
        }
    }
}
