/*
 * After each broadcastChanges call on a base menu finishes, passes the menu to EmcService's tick,
 * but only when it is a DimensionsNetMenu; other menus are left alone.
 */
package com.beldano.beyondeamc.mixin;

import com.beldano.beyondeamc.emc.EmcService;
import com.wintercogs.beyonddimensions.common.menu.BDBaseMenu;
import com.wintercogs.beyonddimensions.common.menu.DimensionsNetMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs the EMC tick for Net menus at the end of {@code broadcastChanges}.
 */
@Mixin(BDBaseMenu.class)
public class BDBaseMenuUpdateMixin {

    @Inject(method = "broadcastChanges", at = @At("TAIL"))
    private void beyondeamc$afterBroadcastChanges(CallbackInfo ci) {
        // The cast through Object lets the mixin test the runtime type of the menu it is merged
        // into.
        if ((Object) this instanceof DimensionsNetMenu netMenu) {
            EmcService.tickMenu(netMenu);
        }
    }
}
