// Stand-in for Beyond Dimensions' UnifiedStorage: a net's stored keys and amounts. Insertion goes through the
// registered storage rules.
package com.wintercogs.beyonddimensions.api.dimensionnet;

import com.wintercogs.beyonddimensions.api.dimensionnet.rule.InsertPlan;
import com.wintercogs.beyonddimensions.api.dimensionnet.rule.StorageRequest;
import com.wintercogs.beyonddimensions.api.dimensionnet.rule.UnifiedStorageRules;
import com.wintercogs.beyonddimensions.api.storage.handler.IStackHandler;
import com.wintercogs.beyonddimensions.api.storage.key.IStackKey;
import com.wintercogs.beyonddimensions.api.storage.key.KeyAmount;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UnifiedStorage implements IStackHandler {
    private final DimensionsNet net;
    private final Map<IStackKey<?>, Long> stored = new LinkedHashMap<>();

    public UnifiedStorage(DimensionsNet net) {
        this.net = net;
    }

    public DimensionsNet getNet() {
        return net;
    }

    public List<KeyAmount> getStorage() {
        List<KeyAmount> entries = new ArrayList<>();
        stored.forEach((key, amount) -> entries.add(new KeyAmount(key, amount)));
        return entries;
    }

    @Override
    public KeyAmount getStackByKey(IStackKey<?> key) {
        return new KeyAmount(key, stored.getOrDefault(key, 0L));
    }

    /** Stored entries of the key; keys carry no components here, so fuzzy matching is plain equality. */
    public List<KeyAmount> getFuzzyMatches(IStackKey<?> key) {
        List<KeyAmount> matches = new ArrayList<>();
        if (stored.containsKey(key)) matches.add(getStackByKey(key));
        return matches;
    }

    /** Takes all of it; the plan decides whether it is stored, and its commit runs unless simulated. */
    public KeyAmount insert(IStackKey<?> key, long amount, boolean simulate) {
        StorageRequest request = new StorageRequest(net, key, amount);
        InsertPlan plan = UnifiedStorageRules.planInsert(request);
        if (!simulate) {
            if (plan.stores()) stored.merge(key, amount, Long::sum);
            plan.commit(request, amount);
        }
        return new KeyAmount(key, 0);
    }

    /** One return at the end, so code woven at the tail sees every result. */
    @Override
    public KeyAmount extract(IStackKey<?> key, long amount, boolean simulate, boolean fuzzy) {
        long have = stored.getOrDefault(key, 0L);
        long taken = Math.max(0, Math.min(have, amount));
        if (!simulate && taken > 0) {
            if (taken == have) stored.remove(key);
            else stored.put(key, have - taken);
        }
        return new KeyAmount(key, taken);
    }
}
