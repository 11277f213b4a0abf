/*
 * Replaces the storage lookup inside the Net Feeder's work step. A non-empty real fuzzy-match list
 * is always returned as is. Only an empty list leads to asking EmcService for a single virtual
 * entry, filtered to items that report food properties for the holder. When EmcService returns
 * null, the empty physical list is passed back, so the feeder behaves as if nothing matched.
 */
package com.beldano.beyondeamc.mixin;

import com.beldano.beyondeamc.emc.EmcService;
import com.wintercogs.beyonddimensions.api.dimensionnet.UnifiedStorage;
import com.wintercogs.beyonddimensions.api.storage.key.IStackKey;
import com.wintercogs.beyonddimensions.api.storage.key.KeyAmount;
import com.wintercogs.beyonddimensions.common.item.NetFeederItem;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Bridges Dimensions Net Feeder to the EMC virtual row only when the
 * physical match list is empty. The redirect preserves BD's exact
 * behaviour for real food.
 */
@Mixin(NetFeederItem.class)
public class NetFeederVirtualMixin {

    @Redirect(
            method = "workContent(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/Entity;IZ)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/wintercogs/beyonddimensions/api/dimensionnet/UnifiedStorage"
                            + ";getFuzzyMatches(Lcom/wintercogs/beyonddimensions/api/storage"
                            + "/key/IStackKey;)Ljava/util/List;"
            )
    )
    private List<KeyAmount> beyondeamc$appendVirtualFoods(
            UnifiedStorage storage, IStackKey<?> key,
            ItemStack stack, Level level, Entity holder,
            int slotId, boolean isSelected) {
        List<KeyAmount> physical = storage.getFuzzyMatches(key);
        if (!physical.isEmpty()) return physical;  // real food keeps winning

        // A holder that is not living gives a null eater, which is passed as is to
        // getFoodProperties inside the filter.
        LivingEntity eater = holder instanceof LivingEntity e ? e : null;
        KeyAmount virtual = EmcService.virtualEntryFor(
                storage, key, s -> s.getFoodProperties(eater) != null);
        // List.of wraps the virtual entry in an immutable one-element list.
        return virtual == null ? physical : List.of(virtual);
    }
}
