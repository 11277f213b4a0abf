/*
 * Draws the EMC controls on the crafting screen's background after the original renderBg has run.
 * It draws a vanilla slot frame around the EMC slot, the closure button texture, and a short
 * "EMC:" readout of the player's ProjectE knowledge EMC beside the crafting grid. Each position
 * comes from EmcService for the current menu, and a null position skips only that element. The
 * readout also needs the closure button to be visible, a player, and a valid craft slot range.
 */
package com.beldano.beyondeamc.mixin;

import com.beldano.beyondeamc.emc.EmcService;
import com.wintercogs.beyonddimensions.client.gui.DimensionsCraftGUI;
import com.wintercogs.beyonddimensions.common.menu.DimensionsCraftMenu;

import moze_intel.projecte.api.capabilities.IKnowledgeProvider;
import moze_intel.projecte.api.proxy.ITransmutationProxy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DimensionsCraftGUI.class)
public abstract class DimensionsCraftGUIMixin {

    private static final ResourceLocation VANILLA_SLOT_SPRITE =
            ResourceLocation.withDefaultNamespace("container/slot");

    private static final ResourceLocation BUTTON_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("beyond_emc_addon", "textures/gui/emc_forge_button_12.png");

    private static final int BUTTON_SIZE = 12;

    @Inject(method = "renderBg", at = @At("TAIL"))
    private void beyondeamc$drawEmcControls(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY, CallbackInfo ci) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) (Object) this;
        if (!(screen.getMenu() instanceof DimensionsCraftMenu menu)) return;

        int[] slotPos = EmcService.getEmcSlotPos(menu);
        if (slotPos != null) {
            // The slot position marks the item's top-left corner. The 18-pixel frame is shifted
            // one pixel up and left so its border surrounds the 16-pixel item area.
            guiGraphics.blitSprite(VANILLA_SLOT_SPRITE,
                    screen.getGuiLeft() + slotPos[0] - 1,
                    screen.getGuiTop() + slotPos[1] - 1,
                    18, 18);
        }

        if (EmcService.isClosureButtonVisible(menu)) {
            int[] buttonPos = EmcService.getClosureButtonPos(menu);
            if (buttonPos != null) {
                // The texture size passed equals the drawn region, so the whole 12x12 image is
                // copied from u,v 0,0 without scaling.
                guiGraphics.blit(BUTTON_TEXTURE,
                        screen.getGuiLeft() + buttonPos[0],
                        screen.getGuiTop() + buttonPos[1],
                        0f, 0f, BUTTON_SIZE, BUTTON_SIZE,
                        BUTTON_SIZE, BUTTON_SIZE);
            }
        }

        Minecraft minecraft = Minecraft.getInstance();
        // The start index is range-checked before getSlot is called, and a non-null player is
        // needed for the UUID lookup.
        if (EmcService.isClosureButtonVisible(menu)
                && minecraft.player != null
                && menu.craftSlotStartIndex >= 0
                && menu.craftSlotStartIndex < menu.slots.size()) {
            try {
                IKnowledgeProvider provider = ITransmutationProxy.INSTANCE.getKnowledgeProviderFor(minecraft.player.getUUID());
                if (provider != null) {
                    // The end index is exclusive. Requiring end greater than start guarantees at
                    // least one grid slot, so end - 1 is a valid index.
                    if (menu.craftSlotEndIndex > menu.craftSlotStartIndex) {
                        String emcText = "EMC:" + EmcService.formatEmcShort(provider.getEmc());
                        int gridY = menu.getSlot(menu.craftSlotStartIndex).y;
                        int gridRight = menu.getSlot(menu.craftSlotEndIndex - 1).x + 18;
                        int textWidth = minecraft.font.width(emcText);
                        // The text starts 27 + 4 pixels right of the grid's right edge. For
                        // example, a last slot at x 80 gives gridRight 98, and with guiLeft 100,
                        // textX is 229. With xSize 176 and a text width of 40, maxTextX is 232, so
                        // 229 stands. Wider text is pulled left to stay 4 pixels inside the panel.
                        int textX = screen.getGuiLeft() + gridRight + 27 + 4;
                        int maxTextX = screen.getGuiLeft() + screen.getXSize() - textWidth - 4;
                        if (textX > maxTextX) textX = maxTextX;
                        // The readout sits 2 pixels above the top of the grid's first slot.
                        int textY = screen.getGuiTop() + gridY - 2;
                        guiGraphics.drawString(minecraft.font, emcText, textX, textY, 0x404040, false);
                    }
                }
            } catch (RuntimeException ignored) {
                // Skip the EMC readout if the knowledge lookup or slot access fails
            }
        }
    }
}
