// Stand-in for Minecraft's byte, int, long and int-array tags (no game here): one class holding the value and its type id.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

final class ValueTag implements Tag {
    private final byte id;
    final Object value;

    ValueTag(byte id, Object value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE -> out.writeByte((Byte) value);
            case TAG_INT -> out.writeInt((Integer) value);
            case TAG_LONG -> out.writeLong((Long) value);
            case TAG_INT_ARRAY -> {
                int[] values = (int[]) value;
                out.writeInt(values.length);
                for (int v : values) out.writeInt(v);
            }
            default -> throw new IOException("Unknown tag type " + id);
        }
    }
}
