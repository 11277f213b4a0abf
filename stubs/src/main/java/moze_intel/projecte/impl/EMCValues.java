// Stand-in for ProjectE's EMC mapping: a table of values, set by whoever configures the world.
package moze_intel.projecte.impl;

import java.util.HashMap;
import java.util.Map;

import moze_intel.projecte.api.ItemInfo;
import moze_intel.projecte.api.proxy.IEMCProxy;
import net.minecraft.world.item.Item;

public final class EMCValues implements IEMCProxy {
    private static final Map<Item, Long> VALUES = new HashMap<>();

    public static void setValue(Item item, long value) {
        VALUES.put(item, value);
    }

    @Override
    public long getValue(ItemInfo info) {
        return VALUES.getOrDefault(info.item(), 0L);
    }
}
