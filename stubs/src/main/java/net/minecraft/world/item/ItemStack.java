// Stand-in for Minecraft's ItemStack: an item and a count (no components), with its wire and save codecs.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** Count as a VarInt, then the item id unless the stack is empty. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = buf.readVarInt();
            return count <= 0 ? EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(buf.readUtf())), count);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            buf.writeVarInt(stack.isEmpty() ? 0 : stack.count);
            // The item goes as its id string with no components after it, whereas Minecraft writes
            // a numeric registry id and a component patch.
            if (!stack.isEmpty()) buf.writeUtf(stack.idString());
        }
    };

    /** {id, count}; an empty stack is an empty map, and an unknown id fails to parse. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            Map<String, T> map = new LinkedHashMap<>();
            if (!stack.isEmpty()) {
                map.put("id", ops.createString(stack.idString()));
                map.put("count", ops.createInt(stack.count));
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            String id = ops.get(input, "id").result().flatMap(t -> ops.getStringValue(t).result()).orElse(null);
            Item item = id == null ? null : BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
            if (item == null) return DataResult.error("Unknown item " + id);
            int count = ops.get(input, "count").result().flatMap(t -> ops.getNumberValue(t).result()).orElse(1).intValue();
            return DataResult.success(new ItemStack(item, count));
        }
    };

    private final Item item;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void grow(int amount) {
        count += amount;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public int getMaxStackSize() {
        // Always 64 in this stub, whereas Minecraft takes the limit from the item, so a tool gives
        // 1 and a snowball 16.
        return 64;
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    public FoodProperties getFoodProperties(LivingEntity entity) {
        return isEmpty() ? null : item.food;
    }

    private String idString() {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
