// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.CompoundTag: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    @Override
    public byte m_7060_() {
        return 10;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, value) -> copy.tags.put(key, value.m_6426_()));
        return copy;
    }

    /** put: returns the previous tag or null. */
    public Tag m_128365_(String key, Tag value) {
        return tags.put(key, Objects.requireNonNull(value, "value"));
    }

    /** putLong. */
    public void m_128356_(String key, long value) {
        tags.put(key, new Value((byte) 4, value));
    }

    /** putString. */
    public void m_128359_(String key, String value) {
        tags.put(key, new Value((byte) 8, Objects.requireNonNull(value, "value")));
    }

    /** get: the tag or null (host side, used to restore capabilities). */
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    /** getLong: 0 when absent or not a number. */
    public long m_128454_(String key) {
        return tags.get(key) instanceof Value tag && tag.value() instanceof Long value ? value : 0L;
    }

    /** getString: "" when absent or not a string. */
    public String m_128461_(String key) {
        return tags.get(key) instanceof Value tag && tag.value() instanceof String value ? value : "";
    }

    /** getList: the stored list, or a new empty one when absent or holding another element type. */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list) {
            if (!list.isEmpty() && list.elementType() != elementType) {
                return new ListTag();
            }
            return list;
        }
        return new ListTag();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof CompoundTag compound && tags.equals(compound.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    /** A long (type 4) or a string (type 8); immutable, so a copy is itself. */
    private record Value(byte type, Object value) implements Tag {
        @Override
        public byte m_7060_() {
            return type;
        }

        @Override
        public Tag m_6426_() {
            return this;
        }
    }
}
