// Stand-in for Minecraft's CompoundTag (no game here): named tags; missing or mistyped keys read as 0, "" or empty.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag string ? string.getAsString() : "";
    }

    public void putInt(String key, int value) {
        tags.put(key, new ValueTag(TAG_INT, value));
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public void putLong(String key, long value) {
        tags.put(key, new ValueTag(TAG_LONG, value));
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, new ValueTag(TAG_BYTE, (byte) (value ? 1 : 0)));
    }

    public boolean getBoolean(String key) {
        return number(key).byteValue() != 0;
    }

    /** A UUID is kept as an int array of four: most significant bits first. */
    public void putUUID(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        int[] ints = {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
        tags.put(key, new ValueTag(TAG_INT_ARRAY, ints));
    }

    public boolean hasUUID(String key) {
        return intArray(key).length == 4;
    }

    public UUID getUUID(String key) {
        int[] ints = intArray(key);
        if (ints.length != 4) throw new IllegalArgumentException("No UUID stored under '" + key + "'");
        return new UUID(((long) ints[0] << 32) | (ints[1] & 0xFFFFFFFFL), ((long) ints[2] << 32) | (ints[3] & 0xFFFFFFFFL));
    }

    /** The list under key if its elements have the given type id, else an empty list. */
    public ListTag getList(String key, int elementType) {
        // A stored empty list whose type id differs (an empty list has TAG_END) gives a new list
        // here, so additions to it are not stored; the game returns the stored empty list.
        if (tags.get(key) instanceof ListTag list && list.getElementType() == elementType) {
            return list;
        }
        return new ListTag();
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    private Number number(String key) {
        return tags.get(key) instanceof ValueTag v && v.value instanceof Number n ? n : 0;
    }

    private int[] intArray(String key) {
        return tags.get(key) instanceof ValueTag v && v.value instanceof int[] ints ? ints : new int[0];
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            out.writeByte(entry.getValue().getId());
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }
}
