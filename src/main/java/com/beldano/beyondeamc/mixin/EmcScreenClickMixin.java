/*
 * Catches left clicks on the EMC panel buttons before an inventory screen handles them. The screen
 * must be a BdInventoryScreen showing a DimensionsNetMenu whose container id matches the tracked
 * client state, and the panel layout is recomputed from the screen and font on every click. The
 * bind button sends unbind or enable depending on the linked flag, and the learn button, checked
 * only while linked, sends a closure request. Both buttons play a UI click and return true so the
 * screen does no further handling.
 */
package com.beldano.beyondeamc.mixin;

import com.beldano.beyondeamc.client.EmcPanelLayout;
import com.beldano.beyondeamc.net.EmcClientState;
import com.beldano.beyondeamc.net.EmcClosurePayload;
import com.beldano.beyondeamc.net.EmcEnablePayload;
import com.beldano.beyondeamc.net.EmcUnbindPayload;
import com.wintercogs.beyonddimensions.client.ui.base.BdInventoryScreen;
import com.wintercogs.beyonddimensions.common.menu.DimensionsNetMenu;

import dev.compixel.forge.ComposeInventoryScreen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Handles clicks on the EMC panel's bind / unbind and learn buttons at the HEAD
 * of {@code mouseClicked} on {@code BdInventoryScreen}. If the cursor is not over
 * one of these buttons, the method simply returns and the screen's own click
 * handling runs unchanged.
 */
@Mixin(value = ComposeInventoryScreen.class)
public abstract class EmcScreenClickMixin {

    /**
     * The target is ComposeInventoryScreen, so the instanceof check below narrows the hook to the
     * BD screen subclass.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void beyondeamc$emcClick(double mouseX, double mouseY, int button,
                                     CallbackInfoReturnable<Boolean> cir) {
        if (!((Object) this instanceof BdInventoryScreen)) return;
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) (Object) this;
        if (!(screen.getMenu() instanceof DimensionsNetMenu menu)) return;
        // Skips any screen whose id differs from the last server snapshot; for example, state for
        // container 5 is ignored while container 7 is open.
        if (!EmcClientState.matches(menu.containerId)) return;
        if (button != 0 || screen.getMinecraft() == null) return;

        Font font = screen.getMinecraft().font;
        EmcPanelLayout layout = EmcPanelLayout.compute(screen, font);
        // Both buttons share one row, offset from the chip's top by the panel padding.
        int btnY = layout.chipY + EmcPanelLayout.PADDING;
        boolean bound = EmcClientState.linked;

        if (EmcPanelLayout.isOver((int) mouseX, (int) mouseY, layout.bindX, btnY)) {
            PacketDistributor.sendToServer(bound ? new EmcUnbindPayload()
                    : new EmcEnablePayload());
            playClick(screen);
            cir.setReturnValue(true);
            return;
        }
        // The learn position only reacts while linked, so an unlinked panel lets clicks there fall
        // through to the screen.
        if (bound && EmcPanelLayout.isOver((int) mouseX, (int) mouseY, layout.learnX, btnY)) {
            PacketDistributor.sendToServer(new EmcClosurePayload());
            playClick(screen);
            cir.setReturnValue(true);
        }
    }

    private static void playClick(AbstractContainerScreen<?> screen) {
        if (screen.getMinecraft() != null) {
            screen.getMinecraft().getSoundManager()
                    .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
        }
    }
}
