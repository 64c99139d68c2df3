/*
 * Registers the four effect entity types in the entity type registry as a static initialiser.
 * Each type is built from its entity's (EntityType, Level) constructor. Calling the empty init()
 * loads the class and registers them.
 */
package com.ixvotec.registry;

import com.ixvotec.IxvoTec;
import com.ixvotec.entity.AnnihilatorStrikeEntity;
import com.ixvotec.entity.NovaEntity;
import com.ixvotec.entity.SingularityEntity;
import com.ixvotec.entity.TornadoEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class ModEntities {
    private ModEntities() {}

    public static final EntityType<AnnihilatorStrikeEntity> ANNIHILATOR_STRIKE = register("annihilator_strike",
            EntityType.Builder.of(AnnihilatorStrikeEntity::new, MobCategory.MISC));
    public static final EntityType<NovaEntity> NOVA = register("nova",
            EntityType.Builder.of(NovaEntity::new, MobCategory.MISC));
    public static final EntityType<SingularityEntity> SINGULARITY = register("singularity",
            EntityType.Builder.of(SingularityEntity::new, MobCategory.MISC));
    public static final EntityType<TornadoEntity> TORNADO = register("tornado",
            EntityType.Builder.of(TornadoEntity::new, MobCategory.MISC));

    /**
     * A one-block box, tracked within 20 chunks: the 320 blocks that EffectEntity renders within.
     */
    private static <T extends Entity> EntityType<T> register(String path, EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, IxvoTec.id(path));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, IxvoTec.id(path),
                builder.sized(1.0f, 1.0f).clientTrackingRange(20).build(key));
    }

    /**
     * Empty on purpose: calling it is what triggers the static registration above.
     */
    public static void init() {}
}
