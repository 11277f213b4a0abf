// Stand-in for Beyond Dimensions' KeyAmount: a key and how many of it.
package com.wintercogs.beyonddimensions.api.storage.key;

public record KeyAmount(IStackKey<?> key, long amount) {
    public boolean isEmpty() {
        return key == null || key.isEmpty() || amount <= 0;
    }
}
