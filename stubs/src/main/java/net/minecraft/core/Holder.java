/*
 * Stand-in for Minecraft's registry holder (not the real host): a registered value with its id and
 * the tags it belongs to.
 */
package net.minecraft.core;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public final class Holder<T> {
    private final Identifier key;
    private final T value;
    final Set<TagKey<T>> tags = new HashSet<>();

    Holder(Identifier key, T value) {
        this.key = key;
        this.value = value;
    }

    public Identifier key() {
        return key;
    }

    public T value() {
        return value;
    }

    public boolean is(TagKey<T> tag) {
        return tags.contains(tag);
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
