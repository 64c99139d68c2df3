/* Stand-in for the game's own entity types that the mod and the stand-in world use. */
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;

public final class EntityTypes {
    private EntityTypes() {}

    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt",
            EntityType.Builder.of(LightningBolt::new, MobCategory.MISC).sized(0, 0).clientTrackingRange(16));
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block",
            EntityType.Builder.of(FallingBlockEntity::new, MobCategory.MISC).sized(0.98f, 0.98f).clientTrackingRange(10));
    public static final EntityType<ItemEntity> ITEM = register("item",
            EntityType.Builder.of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f).clientTrackingRange(6));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb",
            EntityType.Builder.of(ExperienceOrb::new, MobCategory.MISC).sized(0.5f, 0.5f).clientTrackingRange(6));
    /**
     * The pig is a plain LivingEntity, with none of the game's pig behaviour.
     */
    public static final EntityType<LivingEntity> PIG = register("pig",
            EntityType.Builder.of(LivingEntity::new, MobCategory.CREATURE).sized(0.9f, 0.9f).clientTrackingRange(10));
    public static final EntityType<ServerPlayer> PLAYER = register("player",
            EntityType.Builder.<ServerPlayer>of((type, level) -> {
                throw new UnsupportedOperationException("players join through the server");
            }, MobCategory.MISC).sized(0.6f, 1.8f).clientTrackingRange(32));

    private static <T extends Entity> EntityType<T> register(String id, EntityType.Builder<T> builder) {
        Identifier name = Identifier.parse(id);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, name, builder.build(ResourceKey.create(Registries.ENTITY_TYPE, name)));
    }
}
