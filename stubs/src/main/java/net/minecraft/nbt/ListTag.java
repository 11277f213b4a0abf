// Stand-in for Minecraft's list NBT tag.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> items = new ArrayList<>();

    public void add(Tag tag) {
        items.add(tag);
    }

    public int size() {
        return items.size();
    }

    public Tag get(int index) {
        return items.get(index);
    }

    /** The compound at index, or an empty one when it is none. */
    public CompoundTag getCompound(int index) {
        return index < items.size() && items.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    byte elementType() {
        return items.isEmpty() ? 0 : items.get(0).getId();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }
}
