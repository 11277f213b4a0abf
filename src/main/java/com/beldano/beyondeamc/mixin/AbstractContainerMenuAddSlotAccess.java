package com.beldano.beyondeamc.mixin;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Accessor mixin: the interface is applied to AbstractContainerMenu, so any menu can be cast to
 * it.
 */
@Mixin(AbstractContainerMenu.class)
public interface AbstractContainerMenuAddSlotAccess {
    // Exposes the menu's protected addSlot so the EMC slot can be added from outside.
    @Invoker("addSlot")
    Slot beyondeamc$addSlot(Slot slot);
}
