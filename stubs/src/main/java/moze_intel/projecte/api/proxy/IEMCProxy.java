// Stand-in for ProjectE's IEMCProxy: EMC values by item.
package moze_intel.projecte.api.proxy;

import moze_intel.projecte.api.ItemInfo;
import moze_intel.projecte.impl.EMCValues;

public interface IEMCProxy {
    IEMCProxy INSTANCE = new EMCValues();

    long getValue(ItemInfo info);

    default boolean hasValue(ItemInfo info) {
        return getValue(info) > 0;
    }
}
