/*
 * Stand-in for Minecraft's registry (not the real host): values kept in registration order under
 * their ids, each wrapped in one Holder that also carries its tags.
 */
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public final class Registry<T> implements Iterable<T> {
    private final Map<Identifier, Holder<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder<T>> byValue = new LinkedHashMap<>();

    public <V extends T> V register(Identifier id, V value) {
        Holder<T> holder = new Holder<>(id, value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return value;
    }

    /** Puts the given values in a tag. */
    @SafeVarargs
    public final void tag(TagKey<T> tag, T... values) {
        for (T value : values) wrapAsHolder(value).tags.add(tag);
    }

    public Identifier getKey(T value) {
        return wrapAsHolder(value).key();
    }

    public Holder<T> wrapAsHolder(T value) {
        Holder<T> holder = byValue.get(value);
        if (holder == null) throw new IllegalArgumentException("unregistered value " + value);
        return holder;
    }

    public Holder<T> get(Identifier id) {
        return byId.get(id);
    }

    @Override
    public Iterator<T> iterator() {
        return byValue.keySet().iterator();
    }
}
