/*
 * Adds a clickable 12-pixel closure button to the crafting screen and a tooltip for it. A click
 * inside the button's square sends an EmcClosurePayload to the server, plays the UI click sound
 * and consumes the click. While the cursor hovers over the same square, a translated hint is
 * drawn. Both injections repeat the same checks: the menu must be a DimensionsCraftMenu,
 * EmcService must report the button visible, and the position must be non-null. Both then turn the
 * menu-relative offset into screen coordinates the same way DimensionsCraftGUIMixin does when it
 * draws the button.
 */
package com.beldano.beyondeamc.mixin;

import com.beldano.beyondeamc.emc.EmcService;
import com.beldano.beyondeamc.net.EmcClosurePayload;
import com.wintercogs.beyonddimensions.client.gui.BDBaseGUI;
import com.wintercogs.beyonddimensions.common.menu.DimensionsCraftMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BDBaseGUI.class)
public abstract class BDBaseGUIMixin {

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void beyondeamc$clickClosureButton(double mouseX, double mouseY, int button,
                                                CallbackInfoReturnable<Boolean> cir) {
        // The cast through Object lets the mixin treat itself as the target screen at runtime, so
        // getMenu, getGuiLeft and getGuiTop can be called on it.
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) (Object) this;
        if (!(screen.getMenu() instanceof DimensionsCraftMenu menu)) return;
        if (!EmcService.isClosureButtonVisible(menu)) return;

        int[] pos = EmcService.getClosureButtonPos(menu);
        if (pos == null) return;

        int btnX = screen.getGuiLeft() + pos[0];
        int btnY = screen.getGuiTop() + pos[1];

        // The hit box is half-open and must stay the same size as BUTTON_SIZE in
        // DimensionsCraftGUIMixin. For example, with guiLeft 100 and pos[0] 150, x values from 250
        // up to but not including 262 count as a hit.
        if (mouseX >= btnX && mouseX < btnX + 12 && mouseY >= btnY && mouseY < btnY + 12) {
            PacketDistributor.sendToServer(new EmcClosurePayload());
            screen.getMinecraft().getSoundManager().play(
                    SimpleSoundInstance.forUI(
                            SoundEvents.UI_BUTTON_CLICK, 1.0f));
            // Setting a return value cancels the original mouseClicked, so the click does not also
            // reach the slots under the button. Clicks outside the button fall through to the
            // normal handling.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "renderTooltip", at = @At("TAIL"))
    private void beyondeamc$closureTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY, CallbackInfo ci) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) (Object) this;
        if (!(screen.getMenu() instanceof DimensionsCraftMenu menu)) return;
        if (!EmcService.isClosureButtonVisible(menu)) return;

        int[] pos = EmcService.getClosureButtonPos(menu);
        if (pos == null) return;

        int btnX = screen.getGuiLeft() + pos[0];
        int btnY = screen.getGuiTop() + pos[1];

        // This is the same hit test as the click handler. Because it is injected at TAIL, the hint
        // is drawn after the screen's own tooltips.
        if (mouseX >= btnX && mouseX < btnX + 12 && mouseY >= btnY && mouseY < btnY + 12) {
            guiGraphics.renderTooltip(screen.getMinecraft().font,
                    Component.translatable("tooltip.beyond_emc_addon.learn_closure"),
                    mouseX, mouseY);
        }
    }
}
