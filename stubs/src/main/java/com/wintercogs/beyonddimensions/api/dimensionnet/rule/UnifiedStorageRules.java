// Stand-in for Beyond Dimensions' storage rules: add-ons plan what an insertion into a net does.
package com.wintercogs.beyonddimensions.api.dimensionnet.rule;

import com.wintercogs.beyonddimensions.api.storage.key.IStackKey;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public final class UnifiedStorageRules {
    private static final Map<ResourceLocation, Rule> INSERT_RULES = new LinkedHashMap<>();

    private UnifiedStorageRules() {
    }

    public static void insertMatching(ResourceLocation id, Predicate<IStackKey<?>> matcher,
                                      Function<StorageRequest, InsertPlan> planner) {
        INSERT_RULES.put(id, new Rule(matcher, planner));
    }

    /** The plan of the first rule whose matcher takes the key; plain storing when none does. */
    public static InsertPlan planInsert(StorageRequest request) {
        for (Rule rule : INSERT_RULES.values()) {
            if (rule.matcher().test(request.key())) return rule.planner().apply(request);
        }
        return InsertPlan.store();
    }

    private record Rule(Predicate<IStackKey<?>> matcher, Function<StorageRequest, InsertPlan> planner) {
    }
}
