// Stand-in for Beyond Dimensions' InsertPlan: whether an insertion is stored or discarded, and what runs once
// it is committed (with the amount committed).
package com.wintercogs.beyonddimensions.api.dimensionnet.rule;

import java.util.function.ObjLongConsumer;

public final class InsertPlan {
    private final boolean store;
    private final ObjLongConsumer<StorageRequest> onCommit;

    private InsertPlan(boolean store, ObjLongConsumer<StorageRequest> onCommit) {
        this.store = store;
        this.onCommit = onCommit;
    }

    public static InsertPlan store() {
        return new InsertPlan(true, null);
    }

    public static InsertPlan discard() {
        return new InsertPlan(false, null);
    }

    public InsertPlan onCommit(ObjLongConsumer<StorageRequest> callback) {
        return new InsertPlan(store, callback);
    }

    public boolean stores() {
        return store;
    }

    public void commit(StorageRequest request, long committed) {
        if (onCommit != null) onCommit.accept(request, committed);
    }
}
