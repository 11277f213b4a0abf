/*
 * Tests the EMC panel drawn on the net screen in linked and unlinked state. It checks what a
 * rendered frame contains, which clicks the panel consumes, and the server state dropped on close.
 * It also checks the short EMC format and where the layout places the panel. A rendered frame is a
 * list of draw calls as strings, so assertions match text, texture blits and tooltips by position.
 */
package com.beldano.beyondeamc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldano.beyondeamc.client.EmcPanelLayout;
import com.beldano.beyondeamc.emc.EmcService;
import com.beldano.beyondeamc.net.EmcClientState;
import com.wintercogs.beyonddimensions.client.ui.base.BdInventoryScreen;
import com.wintercogs.beyonddimensions.common.menu.DimensionsNetMenu;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.junit.jupiter.api.Test;

/** The EMC panel on the net screen: HUD state, drawing, layout, clicks and closing. */
class PanelTest extends EmcTestBase {
    private static final String TEXTURES = "beyond_emc_addon:textures/gui/";

    @Test
    void hudShowsTheLinkersEmcWithButtonsAndTooltips() {
        link(player.getUUID(), 12345);
        host.openNet(net);
        tick(1);
        EmcPanelLayout layout = layout();
        // The mouse rests on the bind button, which gives the unbind tooltip; the second frame
        // moves it onto the EMC text.
        GuiGraphics frame = host.client.renderFrame(layout.bindX, layout.chipY + 3);
        // 12345 shortens to 12.34K, cut at two decimals.
        assertTrue(frame.drawn.contains("text 12.34K " + layout.textLeft + "," + layout.textY));
        assertTrue(frame.drawn.contains("blit " + TEXTURES + "emc_unbind_button_12.png " + layout.bindX + "," + (layout.chipY + 3)));
        assertTrue(frame.drawn.contains("blit " + TEXTURES + "emc_forge_button_12.png " + layout.learnX + "," + (layout.chipY + 3)));
        assertTrue(frame.drawn.contains("tooltip Unbind this net from EMC"));
        assertTrue(host.client.renderFrame(layout.textLeft, layout.chipY + 3).drawn.contains("tooltip EMC of the net's linker"));

        // Closing the screen resets the client's panel state.
        host.client.setScreen(null);
        assertFalse(EmcClientState.tracked);
        assertEquals("", EmcClientState.emcText);
    }

    @Test
    void unlinkedPanelShowsOnlyTheBindButton() {
        host.openNet(net);
        tick(1);
        EmcPanelLayout layout = layout();
        List<String> drawn = host.client.renderFrame(layout.bindX, layout.chipY + 3).drawn;
        assertTrue(drawn.contains("blit " + TEXTURES + "emc_bind_button_12.png " + layout.bindX + "," + (layout.chipY + 3)));
        assertTrue(drawn.contains("tooltip Link this net to EMC"));
        // No EMC text, no learn button and no blit of a missing texture.
        assertFalse(drawn.stream().anyMatch(d -> d.startsWith("text ") || d.contains("forge") || d.contains("missing")));
    }

    @Test
    void learnButtonStartsLearningAndOtherClicksFallThrough() {
        link(player.getUUID(), 100);
        host.openNet(net);
        tick(1);
        EmcPanelLayout layout = layout();
        // Both clicks are consumed; with no tick in between, the first run is still going, so the
        // server refuses the second, and only that refusal reaches chat.
        assertTrue(host.client.screen.mouseClicked(layout.learnX + 1, layout.chipY + 4, 0));
        assertTrue(host.client.screen.mouseClicked(layout.learnX + 1, layout.chipY + 4, 0));
        assertEquals(List.of("Learning is already running for this linker."), chat(player));
        // Each consumed click plays one sound, which the following lines use to count consumed
        // clicks.
        assertEquals(2, host.client.getSoundManager().played.size());

        // A right click on the bind button and a click beside the panel go to the screen: nothing is sent.
        host.client.screen.mouseClicked(layout.bindX + 1, layout.chipY + 4, 1);
        host.client.screen.mouseClicked(layout.chipX - 20, layout.chipY + 4, 0);
        assertEquals(2, host.client.getSoundManager().played.size());
        // The right click did not unbind the net.
        assertTrue(EmcClientState.linked);
    }

    @Test
    void closingTheScreenDropsTheServerMenuState() throws Exception {
        link(player.getUUID(), 100);
        DimensionsNetMenu menu = host.openNet(net);
        tick(1);
        // STATES is private, so reflection reads it; it is keyed by the server-side menu.
        java.lang.reflect.Field field = EmcService.class.getDeclaredField("STATES");
        field.setAccessible(true);
        Map<?, ?> states = (Map<?, ?>) field.get(null);
        assertTrue(states.containsKey(menu));
        // Closing runs BDBaseMenu.removed, whose mixin hook calls EmcService.onPlainNetMenuClosed
        // to drop the entry.
        host.client.setScreen(null);
        assertFalse(states.containsKey(menu));
    }

    @Test
    void formatEmcShortCutsAtFiveDigitsAndStepsEveryThousand() {
        assertEquals("0", EmcService.formatEmcShort(BigInteger.valueOf(-5)));
        // Up to four digits the number prints as is, and negatives print as 0.
        assertEquals("9999", EmcService.formatEmcShort(BigInteger.valueOf(9999)));
        assertEquals("12.34K", EmcService.formatEmcShort(BigInteger.valueOf(12345)));
        // Digits are cut, not rounded: 999999 gives 999.99K rather than 1000.00K.
        assertEquals("999.99K", EmcService.formatEmcShort(BigInteger.valueOf(999999)));
        String[] units = {"K", "M", "B", "T", "Qa", "Qi", "Sx", "Sp", "O", "N", "D", "U", "Du", "Tr", "Qt", "Qd", "Sd", "St", "Oc", "No"};
        for (int i = 0; i < units.length; i++) {
            // 15 followed by 3i+3 zeros is 15 times 1000 to the power i+1, so unit i labels that
            // power; i = 1 gives 15,000,000 as 15.00M.
            assertEquals("15.00" + units[i], EmcService.formatEmcShort(new BigInteger("15" + "0".repeat(3 * i + 3))));
        }
        // Past the last unit the leading digits grow instead of showing a smaller number.
        assertEquals("1000.00No", EmcService.formatEmcShort(BigInteger.TEN.pow(63)));
    }

    @Test
    void layoutSitsUnderTheResultSlotAndClampsToTheScreen() {
        host.openNet(net);
        EmcPanelLayout under = layout();
        // The crafting result slot's offset inside the GUI.
        int slotX = screen().getGuiLeft() + 124;
        int slotY = screen().getGuiTop() + 98;
        // 8 is half the 16-pixel slot and 6 is half the 12-pixel button, so the button is centred
        // under the slot.
        assertEquals(slotX + 8 - 6, under.bindX);
        // The button top, chipY + 3, sits three pixels below the slot's 16-pixel height.
        assertEquals(slotY + 16 + 3 - 3, under.chipY);

        // Linked with 20 characters the group is 152 wide and would reach past the GUI's right edge: held inside.
        EmcClientState.set(screen().getMenu().containerId, true, true, "x".repeat(20));
        // 176 is the GUI width and 3 the margin, so the 152-wide group ends three pixels inside
        // the right edge.
        assertEquals(screen().getGuiLeft() + 176 - 3 - 152, layout().bindX);

        // A screen too short for the slot's row holds the panel at its bottom edge.
        screen().init(host.client, 427, 60);
        // At height 60 the 12-pixel button's bottom sits three pixels above the screen edge.
        assertEquals(60 - 3 - 12, layout().chipY + 3);
    }

    @Test
    void layoutFallsBackToTheTopRightWithoutACraftingGrid() {
        // A plain menu with no crafting widget.
        host.client.setScreen(new BdInventoryScreen<>(new AbstractContainerMenu(-7) {
        }));
        EmcPanelLayout layout = layout();
        // Four pixels in from the right of the 427-wide screen, with a 12-pixel button.
        assertEquals(427 - 4 - 12, layout.bindX);
        assertEquals(4, layout.chipY + 3);
    }
}
