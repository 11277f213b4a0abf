// Stand-in for ProjectE's IKnowledgeProvider: a player's EMC and known items.
package moze_intel.projecte.api.capabilities;

import java.math.BigInteger;
import java.util.Set;

import moze_intel.projecte.api.ItemInfo;
import net.minecraft.server.level.ServerPlayer;

public interface IKnowledgeProvider {
    BigInteger getEmc();

    void setEmc(BigInteger emc);

    void syncEmc(ServerPlayer player);

    boolean hasFullKnowledge();

    boolean hasKnowledge(ItemInfo info);

    /**
     * Unlike ProjectE's interface, this stub lacks removeKnowledge and clearKnowledge.
     */
    boolean addKnowledge(ItemInfo info);

    void syncKnowledgeChange(ServerPlayer player, ItemInfo info, boolean learned);

    Set<ItemInfo> getKnowledge();
}
