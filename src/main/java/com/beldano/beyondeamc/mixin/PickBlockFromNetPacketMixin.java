/*
 * Lets the server-side pick-block handler succeed from a virtual entry that EmcService supplies
 * when the network holds none of the target item. The handler's storage listing call is
 * redirected. If a non-empty physical entry already holds the same item, the original list is
 * returned as is. Otherwise EmcService is asked for a virtual entry, and if it gives one, that
 * entry is appended to a copy of the list.
 */
package com.beldano.beyondeamc.mixin;

import com.beldano.beyondeamc.emc.EmcService;
import com.wintercogs.beyonddimensions.api.dimensionnet.UnifiedStorage;
import com.wintercogs.beyonddimensions.api.storage.key.KeyAmount;
import com.wintercogs.beyonddimensions.api.storage.key.impl.ItemStackKey;
import com.wintercogs.beyonddimensions.network.packet.c2s.PickBlockFromNetPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Lets pick-block-from-net use a virtual entry when the net doesn't physically hold the item. */
@Mixin(PickBlockFromNetPacket.class)
public class PickBlockFromNetPacketMixin {
    /**
     * The packet's requested stack, read from the target class to know which item is being picked.
     */
    @Shadow
    @Final
    private ItemStack targetStack;

    /**
     * Replaces the getStorage call inside handleInServer; the extra IPayloadContext parameter
     * receives that handler's own argument.
     */
    @Redirect(
            method = "handleInServer",
            at = @At(value = "INVOKE",
                    target = "Lcom/wintercogs/beyonddimensions/api/dimensionnet/UnifiedStorage;getStorage()Ljava/util/List;"))
    private List<KeyAmount> beyondeamc$allowVirtualPick(UnifiedStorage storage, IPayloadContext context) {
        List<KeyAmount> physical = storage.getStorage();
        Item wanted = targetStack.getItem();
        // A physically-held entry of the item already resolves the pick without help.
        for (KeyAmount ka : physical) {
            // Matching is by item alone, compared by identity, so any non-empty entry of the same
            // item stops the search.
            if (ka != null && !ka.isEmpty() && ka.key() instanceof ItemStackKey itemKey
                    && itemKey.getSource() == wanted) {
                return physical;
            }
        }
        // The predicate passed here accepts every value it is given.
        KeyAmount virtual = EmcService.virtualEntryFor(storage, new ItemStackKey(targetStack), s -> true);
        if (virtual == null) {
            return physical;
        }
        // The extra entry goes into a copy so the list returned by getStorage is left unmodified.
        List<KeyAmount> combined = new ArrayList<>(physical);
        combined.add(virtual);
        return combined;
    }
}
