// Stand-in for Beyond Dimensions' IStackKey: what a net stores, by type.
package com.wintercogs.beyonddimensions.api.storage.key;

public interface IStackKey<T> {
    boolean isEmpty();
}
