/* Stand-in for Minecraft's TagKey: a named set of members (the game fills tags from data; here the tag classes do). */
package net.minecraft.tags;

import java.util.HashSet;
import java.util.Set;

public final class TagKey<T> {
    private final String name;
    private final Set<T> members = new HashSet<>();

    public TagKey(String name) {
        this.name = name;
    }

    @SafeVarargs
    final TagKey<T> with(T... values) {
        members.addAll(Set.of(values));
        return this;
    }

    public boolean contains(T value) {
        return members.contains(value);
    }

    @Override
    public String toString() {
        return "#" + name;
    }
}
