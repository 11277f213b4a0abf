// Stand-in for Beyond Dimensions' client row sync: the rows a client menu shows, changed by key.
package com.wintercogs.beyonddimensions.common.menu.widget.slot;

import com.wintercogs.beyonddimensions.api.storage.key.IStackKey;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DisorderedSlotGroupSync {
    /** The rows shown, by key. */
    public final Map<IStackKey<?>, Long> shown = new LinkedHashMap<>();

    /** A change to zero or below removes the row. */
    public void loadChange(List<Change> changes) {
        for (Change change : changes) {
            if (change.amount() <= 0) shown.remove(change.key());
            else shown.put(change.key(), change.amount());
        }
    }

    public record Change(IStackKey<?> key, long amount, int fromIndex, int toIndex) {
    }
}
