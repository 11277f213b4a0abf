/*
 * Carries item stacks and their long counts from server to client and loads them into an open
 * network menu's slot group. The codec writes the container id, then an entry count, then each
 * stack followed by its count, and decode reads them back in that same order. On the client,
 * handle checks the open screen's menu, wraps each stack in a key and passes the whole batch to
 * the menu's first slot group sync. Keys and counts are paired by index, so the two lists must
 * line up.
 */
package com.beldano.beyondeamc.net;

import com.wintercogs.beyonddimensions.api.storage.key.IStackKey;
import com.wintercogs.beyonddimensions.api.storage.key.impl.ItemStackKey;
import com.wintercogs.beyonddimensions.common.menu.DimensionsNetMenu;
import com.wintercogs.beyonddimensions.common.menu.widget.slot.DisorderedSlotGroupSync;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server→client: item stacks with counts to load into the first
 * {@link DisorderedSlotGroupSync} of the open {@link DimensionsNetMenu}
 * whose container id matches.
 */
public record EmcVirtualSyncPayload(int containerId, List<ItemStack> keys, List<Long> counts)
        implements CustomPacketPayload {
    public static final Type<EmcVirtualSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("beyond_emc_addon", "emc_virtual_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, EmcVirtualSyncPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public EmcVirtualSyncPayload decode(RegistryFriendlyByteBuf buf) {
                    int containerId = buf.readVarInt();
                    // size is both the loop bound and the list capacity; a size of 0 decodes to
                    // two empty lists.
                    int size = buf.readVarInt();
                    List<ItemStack> keys = new ArrayList<>(size);
                    List<Long> counts = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        // The optional codec accepts empty stacks, so an empty entry survives the
                        // round trip.
                        keys.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
                        counts.add(buf.readLong());
                    }
                    return new EmcVirtualSyncPayload(containerId, keys, counts);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, EmcVirtualSyncPayload value) {
                    buf.writeVarInt(value.containerId());
                    buf.writeVarInt(value.keys().size());
                    // The loop is bounded by keys only: counts must have at least as many entries
                    // as keys, or get(i) throws, and any extra counts are not written.
                    for (int i = 0; i < value.keys().size(); i++) {
                        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, value.keys().get(i));
                        buf.writeLong(value.counts().get(i));
                    }
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(EmcVirtualSyncPayload payload, IPayloadContext context) {
        // enqueueWork runs the body on the client's main thread, where the screen and menu may be
        // read and changed.
        context.enqueueWork(() -> {
            Screen currentScreen = Minecraft.getInstance().screen;
            if (!(currentScreen instanceof AbstractContainerScreen<?> screen)) {
                return;
            }
            AbstractContainerMenu menu = screen.getMenu();
            // Only feed the menu this sync was sent for.
            if (menu == null || menu.containerId != payload.containerId()) return;
            if (!(menu instanceof DimensionsNetMenu netMenu)) return;
            // This check lets get(0) below assume at least one sync exists.
            if (netMenu.slotGroupSyncs.isEmpty()) return;
            List<DisorderedSlotGroupSync.Change> changes = new ArrayList<>(payload.keys().size());
            for (int i = 0; i < payload.keys().size(); i++) {
                IStackKey key = new ItemStackKey(payload.keys().get(i));
                // Each entry becomes one Change built from the same index, e.g. keys [stone] with
                // counts [64] yields a single Change(stone key, 64, 0, 0).
                changes.add(new DisorderedSlotGroupSync.Change(key, payload.counts().get(i), 0, 0));
            }
            // Loading is guarded: a failure inside the sync must not crash the client.
            try {
                ((DisorderedSlotGroupSync) netMenu.slotGroupSyncs.get(0)).loadChange(changes);
            } catch (RuntimeException ignored) {
                // The panel keeps its current contents.
            }
        });
    }
}
