/*
 * Forwards three moments of the crafting menu's life to EmcService: when its craft slots have been
 * built, when it is closed, and when a recipe transfer finishes. The mixin keeps no fields; each
 * hook casts itself to the menu and passes that menu on with the hooked method's arguments.
 */
package com.beldano.beyondeamc.mixin;

import com.beldano.beyondeamc.emc.EmcService;
import com.wintercogs.beyonddimensions.api.storage.key.IStackKey;
import com.wintercogs.beyonddimensions.common.menu.DimensionsCraftMenu;

import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.TransientCraftingContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DimensionsCraftMenu.class)
public class DimensionsCraftMenuMixin
{
    /**
     * Injecting at TAIL means the craft slots are fully built before EmcService sees the menu.
     */
    @Inject(method = "initCraftSlots", at = @At("TAIL"))
    private void beyondeamc$afterInitCraftSlots(Inventory playerInventory, TransientCraftingContainer craftSlots, CallbackInfo ci)
    {
        EmcService.onCraftSlotsReady((DimensionsCraftMenu) (Object) this);
    }

    /**
     * Runs at RETURN, after the menu's own close logic has finished.
     */
    @Inject(method = "removed", at = @At("RETURN"))
    private void beyondeamc$afterRemoved(Player player, CallbackInfo ci)
    {
        EmcService.onMenuRemoved((DimensionsCraftMenu) (Object) this);
    }

    /**
     * The full descriptor selects the three-argument overload. TAIL fires only at the final
     * return, so an early return inside transferRecipe skips this hook, and the boolean result is
     * never changed because cir is not touched.
     */
    @Inject(method = "transferRecipe(Ljava/util/List;Ljava/util/List;Z)Z", at = @At("TAIL"))
    private void beyondeamc$afterTransferRecipe(List<IStackKey<?>> inputKeys, List<Long> amount, boolean compressOverflow, CallbackInfoReturnable<Boolean> cir)
    {
        EmcService.fillRecipeFromEmc((DimensionsCraftMenu) (Object) this, inputKeys, amount, compressOverflow);
    }
}
