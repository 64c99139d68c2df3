/* Stand-in for Minecraft's BlockBehaviour and its Properties builder. */
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.PushReaction;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    public static class Properties {
        public ResourceKey<Block> id;
        public boolean hasCollision = true;
        public boolean air;
        public boolean replaceable;
        public Fluid fluid = Fluid.EMPTY;
        public float destroyTime;
        public float explosionResistance;
        public SoundType soundType = SoundType.STONE;
        public ToIntFunction<BlockState> lightEmission = s -> 0;
        public PushReaction pushReaction = PushReaction.NORMAL;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> key) { id = key; return this; }
        public Properties noCollision() { hasCollision = false; return this; }
        /**
         * Here air also makes a block replaceable and non-colliding; Minecraft's air() sets only
         * the air flag.
         */
        public Properties air() { air = true; replaceable = true; return noCollision(); }
        public Properties replaceable() { replaceable = true; return this; }
        /**
         * This stub takes the fluid and also sets replaceable and no collision; Minecraft's
         * liquid() takes no argument and only marks the block as liquid.
         */
        public Properties liquid(Fluid f) { fluid = f; return replaceable().noCollision(); }
        public Properties strength(float destroy, float resistance) { destroyTime = destroy; explosionResistance = resistance; return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties sound(SoundType s) { soundType = s; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> f) { lightEmission = f; return this; }
        public Properties pushReaction(PushReaction r) { pushReaction = r; return this; }
    }
}
