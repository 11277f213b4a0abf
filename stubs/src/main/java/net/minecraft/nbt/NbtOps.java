// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createString(String value) {
        return new StringTag(value);
    }

    @Override
    public Tag createInt(int value) {
        return new IntTag(value);
    }

    @Override
    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error("Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        // Only an IntTag reads as a number here, whereas Minecraft's NbtOps accepts any numeric
        // tag, such as a byte or long.
        return input instanceof IntTag i ? DataResult.success(i.value()) : DataResult.error("Not a number: " + input);
    }

    @Override
    public DataResult<Tag> get(Tag input, String key) {
        return input instanceof CompoundTag c && c.contains(key)
                ? DataResult.success(c.get(key)) : DataResult.error("No key " + key);
    }
}
