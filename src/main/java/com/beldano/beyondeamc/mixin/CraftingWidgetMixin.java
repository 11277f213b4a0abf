/*
 * Records the menu passed to each crafting widget's constructor in an added field. After every
 * fillRecipe call, it lets EmcService top up that widget's grid when the menu is a
 * DimensionsNetMenu. The constructor hook must run first to set the field; while the field is
 * null, the instanceof check fails and the EMC step is skipped.
 */
package com.beldano.beyondeamc.mixin;

import com.beldano.beyondeamc.emc.EmcService;
import com.wintercogs.beyonddimensions.api.storage.handler.IStackHandler;
import com.wintercogs.beyonddimensions.api.storage.key.IStackKey;
import com.wintercogs.beyonddimensions.common.menu.BDBaseMenu;
import com.wintercogs.beyonddimensions.common.menu.DimensionsNetMenu;
import com.wintercogs.beyonddimensions.common.menu.widget.CraftingWidget;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Captures the owning menu from the widget constructor and re-fills the grid
 * from EMC after {@code fillRecipe(…)} has run.
 */
@Mixin(CraftingWidget.class)
public class CraftingWidgetMixin {

    /**
     * Per-widget field added by the mixin, written once at the end of construction and read only
     * after fillRecipe.
     */
    @Unique
    private BDBaseMenu beyondeamc$menu;

    @Inject(method = "<init>(Lcom/wintercogs/beyonddimensions/common/menu/BDBaseMenu;Lcom/wintercogs/beyonddimensions/api/storage/handler/IStackHandler;)V", at = @At("TAIL"))
    private void beyondeamc$captureMenu(BDBaseMenu menu, IStackHandler storage, CallbackInfo ci) {
        this.beyondeamc$menu = menu;
    }

    @Inject(
            method = "fillRecipe(Ljava/util/List;Ljava/util/List;ZLnet/minecraft/resources/ResourceLocation;)Z",
            at = @At("TAIL")
    )
    private void beyondeamc$afterFillRecipe(
            List<IStackKey<?>> inputKeys, List<Long> amount,
            boolean compressOverflow, ResourceLocation recipe,
            CallbackInfoReturnable<Boolean> cir) {
        // A null menu fails instanceof, so the refill is skipped; the boolean result of fillRecipe
        // is neither read nor changed here.
        if (this.beyondeamc$menu instanceof DimensionsNetMenu netMenu) {
            EmcService.fillRecipeFromEmc(netMenu, (CraftingWidget) (Object) this,
                    inputKeys, amount, compressOverflow);
        }
    }
}
