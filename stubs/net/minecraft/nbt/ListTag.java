// Stand-in for Minecraft's ListTag (no game here): a list of tags that all have the same type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> elements = new ArrayList<>();
    private byte elementType = TAG_END;

    /** Adds the tag; refused (false) when its type differs from the elements already in the list. */
    public boolean add(Tag tag) {
        if (elements.isEmpty()) {
            elementType = tag.getId();
        } else if (tag.getId() != elementType) {
            return false;
        }
        return elements.add(tag);
    }

    public int size() {
        return elements.size();
    }

    public byte getElementType() {
        return elementType;
    }

    public CompoundTag getCompound(int index) {
        if (index >= 0 && index < elements.size() && elements.get(index) instanceof CompoundTag compound) {
            return compound;
        }
        return new CompoundTag();
    }

    public String getString(int index) {
        if (index >= 0 && index < elements.size() && elements.get(index) instanceof StringTag string) {
            return string.getAsString();
        }
        return "";
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(elementType);
        out.writeInt(elements.size());
        for (Tag tag : elements) tag.write(out);
    }
}
