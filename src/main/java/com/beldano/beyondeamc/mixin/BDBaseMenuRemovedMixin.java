package com.beldano.beyondeamc.mixin;

import com.beldano.beyondeamc.emc.EmcService;
import com.wintercogs.beyonddimensions.common.menu.BDBaseMenu;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drops the EMC state of a menu once it is removed, so closed menus are no longer tracked.
 */
@Mixin(BDBaseMenu.class)
public class BDBaseMenuRemovedMixin {

    /**
     * At RETURN, BD's own removal has already finished.
     */
    @Inject(method = "removed", at = @At("RETURN"))
    private void beyondeamc$afterRemoved(Player player, CallbackInfo ci) {
        EmcService.onPlainNetMenuClosed((BDBaseMenu) (Object) this);
    }
}
