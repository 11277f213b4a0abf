/*
 * Hooks the start of the menu's custom click handler so EmcService can claim a click on a
 * non-empty row first. When it reports the click as handled, the original handler is cancelled;
 * otherwise that handler runs unchanged.
 */
package com.beldano.beyondeamc.mixin;

import com.beldano.beyondeamc.emc.EmcService;
import com.wintercogs.beyonddimensions.api.storage.key.KeyAmount;
import com.wintercogs.beyonddimensions.common.menu.BDBaseMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts clicks on virtual EMC rows before BD's own click handling runs.
 */
@Mixin(BDBaseMenu.class)
public class BDBaseMenuClickMixin {

    @Inject(
            method = "customClickHandler(ILcom/wintercogs/beyonddimensions/api/storage/key/KeyAmount;IIJ)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void beyondeamc$beforeCustomClickHandler(
            int slotIndex, KeyAmount clickedStack, int button, int modifiers,
            long dimensionsNetSpace, CallbackInfo ci) {
        if (clickedStack == null || clickedStack.isEmpty()) return;
        // Only bit 0 of the modifier mask is read as shift; for example, modifiers 3 gives true
        // and modifiers 2 gives false.
        boolean shift = (modifiers & 1) != 0;
        if (EmcService.handleVirtualClick(
                (BDBaseMenu) (Object) this, slotIndex, clickedStack, button, shift)) {
            ci.cancel();
        }
    }
}
