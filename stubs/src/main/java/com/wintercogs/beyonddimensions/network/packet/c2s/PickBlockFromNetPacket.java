// Stand-in for Beyond Dimensions' pick-block packet: the server takes a stack of the target item from the
// sender's net into their inventory.
package com.wintercogs.beyonddimensions.network.packet.c2s;

import com.wintercogs.beyonddimensions.api.dimensionnet.DimensionsNet;
import com.wintercogs.beyonddimensions.api.dimensionnet.UnifiedStorage;
import com.wintercogs.beyonddimensions.api.storage.key.KeyAmount;
import com.wintercogs.beyonddimensions.api.storage.key.impl.ItemStackKey;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PickBlockFromNetPacket(ItemStack targetStack) {
    public void handleInServer(IPayloadContext context) {
        Player player = context.player();
        DimensionsNet net = DimensionsNet.getNetFromPlayer(player);
        if (net == null) return;
        UnifiedStorage storage = net.getUnifiedStorage();
        for (KeyAmount entry : storage.getStorage()) {
            if (entry.key() instanceof ItemStackKey key && key.getSource() == targetStack.getItem()) {
                KeyAmount taken = storage.extract(key, key.getVanillaMaxStackSize(), false, false);
                player.getInventory().add(key.copyStackWithCount(taken.amount()));
                return;
            }
        }
    }
}
