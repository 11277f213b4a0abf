/*
 * Draws the EMC panel over container screens after they render, and resets the client state when
 * such a screen closes. Drawing happens only for DimensionsNetMenu screens whose container id
 * EmcClientState matches. For those screens the geometry comes from EmcPanelLayout. The backdrop
 * chip and the bind button are always drawn. The text and the learn button are drawn only while
 * linked. At most one tooltip is drawn last, so it sits on top. Closing a screen clears
 * EmcClientState only when that state tracks the closing menu's container id.
 */
package com.beldano.beyondeamc.client;

import com.beldano.beyondeamc.BeyondEmcAddon;
import com.beldano.beyondeamc.net.EmcClientState;
import com.wintercogs.beyonddimensions.common.menu.DimensionsNetMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Client-only: renders the EMC panel (chip backdrop + unbind/enable button + EMC text +
 * optional learn-closure button) on Beyond Dimensions net screens, anchored to the
 * crafting result slot when one is visible. Geometry comes from {@link EmcPanelLayout};
 * hit-tests come from the same class so they always line up.
 */
@EventBusSubscriber(modid = BeyondEmcAddon.MOD_ID, value = Dist.CLIENT)
public final class EmcPanelOverlay {
    private static final ResourceLocation CLOSE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            BeyondEmcAddon.MOD_ID, "textures/gui/emc_unbind_button_12.png"
    );
    private static final ResourceLocation ENABLE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            BeyondEmcAddon.MOD_ID, "textures/gui/emc_bind_button_12.png"
    );
    private static final ResourceLocation LEARN_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            BeyondEmcAddon.MOD_ID, "textures/gui/emc_forge_button_12.png"
    );
    /**
     * Colours are ARGB. CHIP_BACKDROP has alpha 0xC0, so the chip is semi-transparent, while the
     * other colours are opaque.
     */
    private static final int SLOT_FILL = 0xFF101924;
    private static final int SLOT_EDGE = 0xFF26364A;
    private static final int HOVER_CYAN = 0xFF33BDF5;
    private static final int TEXT_COLOR = 0xFFC8E6D9;
    private static final int CHIP_BACKDROP = 0xC00E1114;

    private EmcPanelOverlay() {
    }

    @SubscribeEvent
    public static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Unrelated screens return before compute is called, so compute's write to textWidthHint
        // only happens for the matching net screen.
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)
                || !(screen.getMenu() instanceof DimensionsNetMenu menu)
                || !EmcClientState.matches(menu.containerId)) {
            return;
        }

        Font font = minecraft.font;
        EmcPanelLayout layout = EmcPanelLayout.compute(screen, font);

        // Buttons sit inside the chip's 3px padding.
        int bindY = layout.chipY + EmcPanelLayout.PADDING;
        int learnX = layout.learnX;
        int bindX = layout.bindX;
        int textLeft = layout.textLeft;
        // This uses the same null-to-empty mapping as compute, so when linked it equals learnX
        // minus GAP. For example, text 40px wide gives textLeft = bindX+16, textRight = bindX+56
        // and learnX = bindX+60.
        int textRight = layout.textLeft + font.width(EmcClientState.emcText == null ? "" : EmcClientState.emcText);
        boolean linked = EmcClientState.linked;
        int mouseX = event.getMouseX();
        int mouseY = event.getMouseY();
        // The bind button is hit-tested in both states, because when unlinked it serves as the
        // enable button.
        boolean hoverBind = EmcPanelLayout.isOver(mouseX, mouseY, bindX, bindY);
        // The link check is needed because when unlinked, learnX is built from the stale width
        // hint and no learn button is drawn there.
        boolean hoverLearn = linked && EmcPanelLayout.isOver(mouseX, mouseY, learnX, bindY);

        GuiGraphics graphics = event.getGuiGraphics();
        // The chip is filled first so that the buttons and text drawn afterwards appear on top of
        // it.
        graphics.fill(layout.chipX, layout.chipY,
                layout.chipX + layout.chipWidth, layout.chipY + layout.chipHeight, CHIP_BACKDROP);

        drawButton(graphics, linked ? CLOSE_TEXTURE : ENABLE_TEXTURE, bindX, bindY, hoverBind);

        String emcText = EmcClientState.emcText == null ? "" : EmcClientState.emcText;
        boolean hoverText = false;
        if (linked) {
            graphics.drawString(font, emcText, textLeft, layout.textY, TEXT_COLOR, false);
            // Empty text never shows a hover. The vertical band is the button row, not the font
            // height.
            hoverText = !emcText.isEmpty()
                    && mouseX >= textLeft && mouseX < textRight
                    && mouseY >= bindY && mouseY < bindY + EmcPanelLayout.BUTTON_SIZE;
            drawButton(graphics, LEARN_TEXTURE, learnX, bindY, hoverLearn);
        }

        // The else-if chain picks one tooltip in priority order: bind, then learn, then text.
        if (hoverBind) {
            renderTooltip(graphics, font, linked
                    ? "tooltip.beyond_emc_addon.unbind"
                    : "tooltip.beyond_emc_addon.enable", mouseX, mouseY);
        } else if (hoverLearn) {
            renderTooltip(graphics, font, "tooltip.beyond_emc_addon.learn_closure", mouseX, mouseY);
        } else if (hoverText) {
            renderTooltip(graphics, font, "tooltip.beyond_emc_addon.emc_balance", mouseX, mouseY);
        }
    }

    private static void renderTooltip(GuiGraphics graphics, Font font, String key, int mouseX, int mouseY) {
        graphics.renderTooltip(font, Component.translatable(key), mouseX, mouseY);
    }

    @SubscribeEvent
    public static void onScreenClosing(ScreenEvent.Closing event) {
        // This compares tracked and containerId directly, so closing a screen for a different
        // container leaves the state untouched.
        if (event.getScreen() instanceof AbstractContainerScreen<?> screen
                && screen.getMenu() instanceof DimensionsNetMenu menu
                && EmcClientState.tracked
                && EmcClientState.containerId == menu.containerId) {
            // Clear client-only HUD state when the Beyond Dimensions GUI closes.
            EmcClientState.clear();
        }
    }

    private static void drawButton(GuiGraphics graphics, ResourceLocation texture, int x, int y, boolean hovered) {
        int size = EmcPanelLayout.BUTTON_SIZE;
        // The dark fill goes behind the texture, so transparent texels show the slot colour. The
        // outline is drawn last and turns cyan on hover.
        graphics.fill(x, y, x + size, y + size, SLOT_FILL);
        // The texture size is passed as the button size, so the whole 12×12 image is drawn at 1:1
        // scale.
        graphics.blit(texture, x, y, 0.0F, 0.0F, size, size, size, size);
        graphics.renderOutline(x, y, size, size, hovered ? HOVER_CYAN : SLOT_EDGE);
    }
}
