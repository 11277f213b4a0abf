// Stand-in for ProjectE's ItemInfo: an item type (stacks have no components here).
package moze_intel.projecte.api;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ItemInfo(Item item) {
    public static ItemInfo fromItem(Item item) {
        return new ItemInfo(item);
    }

    public static ItemInfo fromStack(ItemStack stack) {
        return new ItemInfo(stack.getItem());
    }

    public ItemStack createStack() {
        return new ItemStack(item);
    }
}
