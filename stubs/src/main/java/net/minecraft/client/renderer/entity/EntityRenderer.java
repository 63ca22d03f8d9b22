/*
 * Stand-in for Minecraft's entity renderer (not the real host): builds the render state of an
 * entity from its type, size, rotation and hurt time (a baby draws at half scale).
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    @SuppressWarnings("unchecked")
    public S createRenderState(T entity, float partialTick) {
        EntityRenderState state;
        if (entity instanceof LivingEntity living) {
            LivingEntityRenderState livingState = new LivingEntityRenderState();
            livingState.scale = living.isBaby() ? 0.5f : 1f;
            livingState.bodyRot = living.getYRot();
            livingState.yRot = living.getYRot();
            livingState.xRot = living.getXRot();
            livingState.hasRedOverlay = living.hurtTime > 0;
            state = livingState;
        } else {
            state = new EntityRenderState();
        }
        state.entityType = entity.getType();
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        return (S) state;
    }
}
