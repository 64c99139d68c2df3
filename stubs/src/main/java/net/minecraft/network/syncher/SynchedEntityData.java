/* Stand-in for Minecraft's SynchedEntityData: defined values per entity, with a dirty flag for the client mirror. */
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Map<Integer, Object> values;
    private boolean dirty;

    private SynchedEntityData(Map<Integer, Object> values) {
        this.values = values;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializers.Serializer<T> serializer) {
        // The owner class is ignored and ids come from one global counter, whereas Minecraft
        // numbers them per entity class hierarchy.
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Undefined data " + key.id());
        return key.serializer().type().cast(values.get(key.id()));
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        get(key);
        if (!value.equals(values.put(key.id(), value))) dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Copies every value into another entity's data, as the tracker sends them, and clears the dirty flag. */
    public void copyTo(SynchedEntityData other) {
        other.values.putAll(values);
        dirty = false;
    }

    public static final class Builder {
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Object owner) {
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.put(key.id(), value) != null) throw new IllegalArgumentException("Duplicate data " + key.id());
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(values);
        }
    }
}
