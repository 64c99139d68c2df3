/* Stand-in for Minecraft's EntityRenderer: extract a state from the entity, then submit geometry from the state. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    protected boolean affectedByCulling(T entity) {
        return true;
    }

    /** Distance check first; culled entities would also need their box in view, which the stand-in treats as always true. */
    public boolean shouldRender(T entity, double camX, double camY, double camZ) {
        double dx = entity.getX() - camX, dy = entity.getY() - camY, dz = entity.getZ() - camZ;
        return entity.shouldRenderAtSqrDistance(dx * dx + dy * dy + dz * dz);
    }

    public abstract S createRenderState();

    public void extractRenderState(T entity, S state, float partial) {
        state.x = Mth.lerp(partial, entity.xo, entity.getX());
        state.y = Mth.lerp(partial, entity.yo, entity.getY());
        state.z = Mth.lerp(partial, entity.zo, entity.getZ());
        state.ageInTicks = entity.tickCount + partial;
    }

    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
    }
}
