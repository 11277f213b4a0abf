package com.beldano.beyondeamc.client;

import com.beldano.beyondeamc.net.EmcClientState;
import com.wintercogs.beyonddimensions.common.menu.BDBaseMenu;
import com.wintercogs.beyonddimensions.common.menu.widget.CraftingWidget;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

/**
 * Geometry for the EMC panel used by {@link EmcPanelOverlay}.
 *
 * <p>All coordinates are absolute screen pixels. The caller supplies the
 * {@link AbstractContainerScreen} (for the crafting result slot, GUI origin and screen
 * size) and the {@link Font} (for measuring the text). {@link #compute} returns an
 * immutable {@link EmcPanelLayout} describing the chip backdrop, both buttons and the
 * EMC text.</p>
 *
 * <p>Placement rules:</p>
 * <ul>
 *   <li>Primary: below the crafting result (output) slot, relative to {@link CraftingWidget}.</li>
 *   <li>Fallback: top-right of the screen when no craft page is available.</li>
 *   <li>The whole group is kept on-screen; out-of-bounds positions are clamped.</li>
 * </ul>
 *
 * <p>The "learn closure" button is anchored to the text's measured right edge, so its
 * position depends on the text width (which depends on the font). While unlinked, the
 * last measured width stored in {@link EmcClientState#textWidthHint} is used.</p>
 */
public final class EmcPanelLayout {
    /** Square button side length, in pixels. */
    public static final int BUTTON_SIZE = 12;
    /** Gap between adjacent UI elements (button ↔ text ↔ button), in pixels. */
    public static final int GAP = 4;
    /** Gap between the crafting result slot and the panel, in pixels. */
    private static final int CRAFT_GAP = 3;
    /** Inset from the screen edges for the fallback position, in pixels. */
    public static final int MARGIN = 4;
    /** Inset of the semi-transparent backdrop chip from the buttons, and clamp inset, in pixels. */
    public static final int PADDING = 3;
    /**
     * A slot positioned at or below this value on either axis is treated as not visible.
     */
    private static final int HIDDEN_SLOT = -10000;
    /** Side length of an inventory slot, in pixels. */
    private static final int SLOT_SIZE = 16;

    /** Backdrop chip top-left, absolute screen coordinates. */
    public final int chipX;
    public final int chipY;
    /** Backdrop chip size, in pixels. */
    public final int chipWidth;
    public final int chipHeight;
    /** Bind/unbind button top-left, absolute screen coordinates. */
    public final int bindX;
    /** Learn-closure button top-left; meaningful only when linked. */
    public final int learnX;
    /** EMC text top-left. */
    public final int textLeft;
    public final int textY;

    private EmcPanelLayout(int chipX, int chipY, int chipWidth, int chipHeight,
                           int bindX, int learnX, int textLeft, int textY) {
        this.chipX = chipX;
        this.chipY = chipY;
        this.chipWidth = chipWidth;
        this.chipHeight = chipHeight;
        this.bindX = bindX;
        this.learnX = learnX;
        this.textLeft = textLeft;
        this.textY = textY;
    }

    /**
     * Computes the panel geometry for the given crafting menu screen.
     *
     * <p>Reads {@link EmcClientState#linked} and {@link EmcClientState#emcText}; the text
     * width uses the live {@code font}. The unlinked layout is independent of the text.</p>
     */
    public static EmcPanelLayout compute(AbstractContainerScreen<?> screen, Font font) {
        boolean linked = EmcClientState.linked;
        // Null text is treated as empty so measuring never sees null.
        String emcText = EmcClientState.emcText == null ? "" : EmcClientState.emcText;
        // Only the linked layout measures the text. Storing the width keeps the hint equal to the
        // last measured width for unlinked frames.
        int textWidth = linked
                ? font.width(emcText)
                : EmcClientState.textWidthHint;
        if (linked) EmcClientState.textWidthHint = textWidth;

        // Total group width. When linked it is button + gap + text + gap + button, e.g. text 40
        // gives 12+4+40+4+12 = 72. When unlinked it is only the bind button, 12.
        int leftButtonAndGap = BUTTON_SIZE;
        int textAndGap = linked
                ? BUTTON_SIZE + GAP + textWidth + GAP + BUTTON_SIZE
                : leftButtonAndGap;
        int chipHeight = BUTTON_SIZE;

        Slot craftResultSlot = visibleCraftingResult(screen);

        int chipX;
        int chipY;
        if (craftResultSlot != null) {
            int slotX = screen.getGuiLeft() + craftResultSlot.x;
            int slotY = screen.getGuiTop() + craftResultSlot.y;
            // Centres the group under the slot, e.g. slot at x=100 with group 72 gives 100+8-36 =
            // 72.
            chipX = slotX + (SLOT_SIZE / 2) - (textAndGap / 2);
            chipY = slotY + SLOT_SIZE + CRAFT_GAP;
        } else {
            // Fallback anchors the group to the top-right corner, MARGIN in from the edges.
            chipX = screen.width - MARGIN - textAndGap;
            chipY = MARGIN;
        }

        int minChipX = PADDING;
        int maxChipX = screen.width - PADDING - textAndGap;
        // The group is confined to the GUI's width only when the GUI is wider than the group plus
        // padding on both sides; otherwise screen bounds apply. For xSize 176 and group 72 the
        // range is guiLeft+3 to guiLeft+101.
        if (craftResultSlot != null && screen.getXSize() > textAndGap + PADDING * 2) {
            minChipX = screen.getGuiLeft() + PADDING;
            maxChipX = screen.getGuiLeft() + screen.getXSize() - PADDING - textAndGap;
        }
        chipX = clamp(chipX, minChipX, maxChipX);
        chipY = clamp(chipY, PADDING, screen.height - PADDING - chipHeight);

        int bindX = chipX;
        int textLeft = bindX + BUTTON_SIZE + GAP;
        int learnX = textLeft + textWidth + GAP;
        // Vertically centres 8px text in the 12px button row, an offset of 2.
        int textY = chipY + (BUTTON_SIZE - 8) / 2;

        // The chip extends PADDING beyond the group on every side, so it is 6px wider and taller
        // than the group.
        return new EmcPanelLayout(
                chipX - PADDING,
                chipY - PADDING,
                textAndGap + PADDING * 2,
                chipHeight + PADDING * 2,
                bindX,
                learnX,
                textLeft,
                textY
        );
    }

    /** Returns the visible crafting-result slot, or {@code null} when the menu has no craft UI. */
    private static Slot visibleCraftingResult(AbstractContainerScreen<?> screen) {
        if (!(screen.getMenu() instanceof BDBaseMenu bdMenu)) return null;
        CraftingWidget craftingWidget = bdMenu.widget(CraftingWidget.class);
        if (craftingWidget == null) return null;
        int resultSlotId = craftingWidget.resultSlot();
        // An out-of-range id yields null instead of throwing.
        if (resultSlotId < 0 || resultSlotId >= bdMenu.slots.size()) return null;
        Slot slot = bdMenu.slots.get(resultSlotId);
        return slot != null && slot.x > HIDDEN_SLOT && slot.y > HIDDEN_SLOT ? slot : null;
    }

    private static int clamp(int value, int min, int max) {
        // When the range is inverted (area narrower than the group), min wins so the left or top
        // edge stays visible.
        if (max < min) return min;
        return Math.max(min, Math.min(max, value));
    }

    /** Whether the absolute screen point is over a {@value #BUTTON_SIZE}² button at {@code (x, y)}. */
    public static boolean isOver(int mx, int my, int x, int y) {
        // Half-open bounds: the right and bottom edges are exclusive, matching the 12px fill.
        return mx >= x && mx < x + BUTTON_SIZE && my >= y && my < y + BUTTON_SIZE;
    }
}
