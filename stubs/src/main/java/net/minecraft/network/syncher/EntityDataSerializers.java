/* Stand-in for Minecraft's EntityDataSerializers. */
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    /**
     * Only carries the value class; Minecraft's serializers also encode values for the network.
     */
    public record Serializer<T>(Class<T> type) {
    }

    public static final Serializer<Integer> INT = new Serializer<>(Integer.class);
    public static final Serializer<Long> LONG = new Serializer<>(Long.class);
}
