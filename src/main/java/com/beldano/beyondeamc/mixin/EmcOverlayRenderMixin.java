/*
 * Paints the EMC tablet slot, the closure button, the player's EMC total and their tooltips on top
 * of the crafting screen after it has rendered. It acts only when the screen's menu is a
 * DimensionsCraftMenu. EmcService supplies the positions, the tablet stack, whether the button is
 * shown and the number formatting, so this class holds only drawing constants. Hover state is
 * worked out once per frame and reused for both the outlines and the tooltips.
 */
package com.beldano.beyondeamc.mixin;

import com.beldano.beyondeamc.BeyondEmcAddon;
import com.beldano.beyondeamc.emc.EmcService;
import com.wintercogs.beyonddimensions.common.menu.DimensionsCraftMenu;

import dev.compixel.forge.ComposeInventoryScreen;

import moze_intel.projecte.api.capabilities.IKnowledgeProvider;
import moze_intel.projecte.api.proxy.ITransmutationProxy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Draws the EMC tablet slot and closure button over the crafting screen (client only). */
@Mixin(ComposeInventoryScreen.class)
public abstract class EmcOverlayRenderMixin
{
    /**
     * Sampled as a full 12×12 image, matching BUTTON_SIZE, so the button art is drawn one texel
     * per pixel.
     */
    private static final ResourceLocation BUTTON_TEXTURE =
            ResourceLocation.fromNamespaceAndPath(BeyondEmcAddon.MOD_ID, "textures/gui/emc_forge_button_12.png");
    private static final int BUTTON_SIZE = 12;
    private static final int SLOT_FILL = 0xFF101924;
    private static final int SLOT_BOTTOM_LIGHT = 0xFF34475B;
    private static final int SLOT_BOTTOM_DARK = 0xFF070B11;
    private static final int SLOT_EDGE = 0xFF26364A;
    private static final int HOVER_CYAN = 0xFF33BDF5;

    /**
     * Hooked at TAIL so the overlay and its tooltips draw over everything the screen has already
     * rendered.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void beyondeamc$renderEmcOverlay(GuiGraphics graphics, int mouseX, int mouseY, float partialTick,
                                             CallbackInfo ci)
    {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) (Object) this;
        if (!(screen.getMenu() instanceof DimensionsCraftMenu menu)) return;

        var inventory = ((ComposeInventoryScreen<?, ?, ?>) (Object) this).getInventory();
        // The layout array holds the tablet slot's x, y, width and height in indices 0–3 and the
        // button's x and y in 4–5; null means the section is hidden.
        int[] layout = EmcService.emcUiLayout(menu, inventory);
        if (layout == null) return; // section hidden

        int tx = layout[0], ty = layout[1], tw = layout[2], th = layout[3];
        int bx = layout[4], by = layout[5];
        Minecraft minecraft = screen.getMinecraft();
        Font font = minecraft.font;
        // Bounds are half-open, so a 16-wide slot at x=100 counts x 100 to 115 as hovered.
        boolean overTablet = mouseX >= tx && mouseX < tx + tw && mouseY >= ty && mouseY < ty + th;

        // The body stops 2 px short of the bottom so the next two rows can draw a bevel. With
        // th=18 the body covers rows ty..ty+15, the light line is row ty+16 and the dark line is
        // row ty+17.
        graphics.fill(tx, ty, tx + tw, ty + th - 2, SLOT_FILL);
        graphics.fill(tx, ty + th - 2, tx + tw, ty + th - 1, SLOT_BOTTOM_LIGHT);
        graphics.fill(tx, ty + th - 1, tx + tw, ty + th, SLOT_BOTTOM_DARK);
        // The outline sits one pixel outside the slot on every side, hence the −1 origin and +2
        // size.
        if (overTablet) graphics.renderOutline(tx - 1, ty - 1, tw + 2, th + 2, HOVER_CYAN);

        ItemStack tablet = EmcService.tabletStackView(menu);
        if (!tablet.isEmpty())
        {
            // Centres the 16-pixel item icon, so an 18-wide slot gives an offset of (18−16)/2 = 1.
            int ix = tx + (tw - 16) / 2, iy = ty + (th - 16) / 2;
            graphics.renderItem(tablet, ix, iy);
            graphics.renderItemDecorations(font, tablet, ix, iy);
        }
        boolean closureVisible = EmcService.isClosureButtonVisible(menu);
        // Tied to closureVisible so a hidden button can never be hovered or show its tooltip.
        boolean overButton = closureVisible && mouseX >= bx && mouseX < bx + BUTTON_SIZE && mouseY >= by && mouseY < by + BUTTON_SIZE;
        if (closureVisible)
        {
            graphics.fill(bx, by, bx + BUTTON_SIZE, by + BUTTON_SIZE, SLOT_FILL);
            graphics.renderOutline(bx, by, BUTTON_SIZE, BUTTON_SIZE, overButton ? HOVER_CYAN : SLOT_EDGE);
            graphics.blit(BUTTON_TEXTURE, bx, by, 0.0f, 0.0f, BUTTON_SIZE, BUTTON_SIZE, BUTTON_SIZE, BUTTON_SIZE);
            // "EMC:<value>" label beside the forge button
            if (minecraft.player != null)
            {
                // Any runtime failure in the knowledge lookup only drops the label, and the rest
                // of the frame still draws.
                try
                {
                    IKnowledgeProvider provider =
                            ITransmutationProxy.INSTANCE.getKnowledgeProviderFor(minecraft.player.getUUID());
                    if (provider != null)
                    {
                        String emcText = "EMC:" + EmcService.formatEmcShort(provider.getEmc());
                        // Drawn 4 px to the right of the button and 2 px down, without a shadow.
                        graphics.drawString(font, emcText, bx + BUTTON_SIZE + 4, by + 2, 0xC8E6D9, false);
                    }
                }
                catch (RuntimeException ignored) { }
            }
        }

        // The button tooltip takes priority over the tablet tooltip, and the tablet tooltip needs
        // a non-empty stack.
        if (overButton)
        {
            graphics.renderTooltip(font, Component.translatable("tooltip.beyond_emc_addon.learn_closure"), mouseX, mouseY);
        }
        else if (overTablet && !tablet.isEmpty())
        {
            graphics.renderTooltip(font, tablet, mouseX, mouseY);
        }
    }
}
