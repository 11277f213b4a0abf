// Stand-in for ProjectE's per-player knowledge: EMC and known items kept per player id. Syncing to the
// player's client is a no-op here: the stand-in client has no ProjectE screens.
package moze_intel.projecte.impl;

import java.math.BigInteger;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import moze_intel.projecte.api.ItemInfo;
import moze_intel.projecte.api.capabilities.IKnowledgeProvider;
import net.minecraft.server.level.ServerPlayer;

public final class KnowledgeImpl implements IKnowledgeProvider {
    private final Set<ItemInfo> known = new LinkedHashSet<>();
    private BigInteger emc = BigInteger.ZERO;

    @Override
    public BigInteger getEmc() {
        return emc;
    }

    @Override
    public void setEmc(BigInteger emc) {
        this.emc = emc;
    }

    @Override
    public void syncEmc(ServerPlayer player) {
    }

    /** Full knowledge comes from an item the stand-in has not got. */
    @Override
    public boolean hasFullKnowledge() {
        return false;
    }

    @Override
    public boolean hasKnowledge(ItemInfo info) {
        return known.contains(info);
    }

    @Override
    public boolean addKnowledge(ItemInfo info) {
        return known.add(info);
    }

    @Override
    public void syncKnowledgeChange(ServerPlayer player, ItemInfo info, boolean learned) {
    }

    @Override
    public Set<ItemInfo> getKnowledge() {
        return Collections.unmodifiableSet(known);
    }
}
