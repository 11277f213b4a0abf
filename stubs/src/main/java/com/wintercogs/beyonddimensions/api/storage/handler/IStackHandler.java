// Stand-in for Beyond Dimensions' IStackHandler: storage a menu reads and takes from.
package com.wintercogs.beyonddimensions.api.storage.handler;

import com.wintercogs.beyonddimensions.api.storage.key.IStackKey;
import com.wintercogs.beyonddimensions.api.storage.key.KeyAmount;

public interface IStackHandler {
    KeyAmount getStackByKey(IStackKey<?> key);

    KeyAmount extract(IStackKey<?> key, long amount, boolean simulate, boolean fuzzy);
}
