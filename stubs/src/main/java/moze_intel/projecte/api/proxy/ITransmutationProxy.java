// Stand-in for ProjectE's ITransmutationProxy: the knowledge of any player, online or not.
package moze_intel.projecte.api.proxy;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import moze_intel.projecte.api.capabilities.IKnowledgeProvider;
import moze_intel.projecte.impl.KnowledgeImpl;

public interface ITransmutationProxy {
    ITransmutationProxy INSTANCE = new ITransmutationProxy() {
        private final Map<UUID, IKnowledgeProvider> providers = new ConcurrentHashMap<>();

        @Override
        public IKnowledgeProvider getKnowledgeProviderFor(UUID playerUUID) {
            // Knowledge lives only in memory and starts empty for each new id; ProjectE loads it
            // from the player's save data.
            return providers.computeIfAbsent(playerUUID, id -> new KnowledgeImpl());
        }
    };

    IKnowledgeProvider getKnowledgeProviderFor(UUID playerUUID);
}
