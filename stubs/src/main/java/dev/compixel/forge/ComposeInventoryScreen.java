// Stand-in for dev.compixel.forge's ComposeInventoryScreen: the container screen base that Beyond Dimensions'
// screens extend.
package dev.compixel.forge;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ComposeInventoryScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    public ComposeInventoryScreen(T menu) {
        super(menu);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
