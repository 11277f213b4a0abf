/*
 * Makes a schematicannon pathway slot report a virtual entry from EmcService when the network's
 * real entry for the slot's key is empty. It redirects the storage lookup inside the slot getter,
 * so only what that getter reports changes.
 */
package com.beldano.beyondeamc.mixin;

import com.beldano.beyondeamc.emc.EmcService;
import com.wintercogs.beyonddimensions.api.dimensionnet.UnifiedStorage;
import com.wintercogs.beyonddimensions.api.storage.key.IStackKey;
import com.wintercogs.beyonddimensions.api.storage.key.KeyAmount;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Shows a virtual entry in a schematicannon pathway slot when the net holds none of the item. */
@Mixin(targets = "com.wintercogs.beyonddimensions.integration.module.create.block.entity.SchematicannonPathWayBlockEntity$NetedSchematicannonItemHandler")
public class SchematicannonPathwayViewMixin {
    /**
     * The int parameter receives getStackInSlot's slot argument, which the redirect must declare
     * but does not use.
     */
    @Redirect(
            method = "getStackInSlot",
            at = @At(value = "INVOKE",
                    target = "Lcom/wintercogs/beyonddimensions/api/dimensionnet/UnifiedStorage;getStackByKey(Lcom/wintercogs/beyonddimensions/api/storage/key/IStackKey;)Lcom/wintercogs/beyonddimensions/api/storage/key/KeyAmount;"))
    private KeyAmount beyondeamc$showVirtualInSlot(UnifiedStorage storage, IStackKey<?> key, int slot) {
        KeyAmount actual = storage.getStackByKey(key);
        // A non-empty real entry is always returned unchanged, so virtual entries never hide stock
        // the network actually holds.
        if (!actual.isEmpty()) {
            return actual;
        }
        KeyAmount virtual = EmcService.virtualEntryFor(storage, key, s -> true);
        // With no virtual entry available, the empty real entry is returned, just as it would be
        // without the redirect.
        return virtual == null ? actual : virtual;
    }
}
