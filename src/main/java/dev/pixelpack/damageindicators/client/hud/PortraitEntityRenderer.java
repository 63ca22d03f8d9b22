/*
 * Draws a LivingEntity's model inside a screen rectangle as a portrait. It builds the renderer's
 * state, strips the shadow, outline and red overlay, and undoes the entity's own scale. It then
 * sets the body and head angles from the pointer, a fixed pose, or the entity's own rotation.
 * Finally it sizes the model to the box using its bounding box and the per-type profile, and
 * submits it through the GUI entity draw, clipped to the rectangle.
 */
package dev.pixelpack.damageindicators.client.hud;

import dev.pixelpack.damageindicators.config.DIClientConfig;
import dev.pixelpack.damageindicators.config.EntityProfileConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Shared portrait entity renderer. It builds a render state for the entity,
 * poses and scales it to fit the given screen box, and submits it through the
 * GUI's entity draw.
 */
public final class PortraitEntityRenderer {
    public static void render(GuiGraphicsExtractor graphics, LivingEntity entity, int x0, int y0, int x1, int y1,
                              float hudScale, boolean followMouse, float mouseX, float mouseY) {
        // An empty or inverted rectangle draws nothing.
        if (x1 <= x0 || y1 <= y0) return;
        try {
            EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
            EntityRenderer<? super LivingEntity, ?> renderer = dispatcher.getRenderer(entity);
            // The state is built with a partial tick of 1 and then edited freely.
            EntityRenderState renderState = renderer.createRenderState(entity, 1f);
            renderState.shadowPieces.clear();
            renderState.outlineColor = 0;
            EntityProfileConfig.Profile profile = EntityProfileConfig.getProfile(entity.getType());

            float rawWidth = Math.max(0.4f, renderState.boundingBoxWidth);
            float rawHeight = Math.max(0.4f, renderState.boundingBoxHeight);
            if (renderState instanceof LivingEntityRenderState livingState) {
                livingState.hasRedOverlay = false;
                // Dividing by the state scale gives the unscaled bounding box, so a mob drawn at
                // scale 2 with a width of 1.2 is fitted as 0.6. The box is never smaller than 0.4,
                // and a scale at or below 0.01 is treated as 1.
                float effectiveScale = livingState.scale > 0.01f ? livingState.scale : 1f;
                rawWidth = Math.max(0.4f, livingState.boundingBoxWidth / effectiveScale);
                rawHeight = Math.max(0.4f, livingState.boundingBoxHeight / effectiveScale);
                livingState.boundingBoxWidth = rawWidth;
                livingState.boundingBoxHeight = rawHeight;
                // The scale is reset to 1 because finalScale below sizes the model.
                livingState.scale = 1f;

                float xAngle;
                float yAngle;
                // In pointer mode the angle is atan(offset / 40), so a pointer 40 pixels left of
                // the box centre gives about 0.785.
                if (followMouse) {
                    float cx = (x0 + x1) / 2f;
                    float cy = (y0 + y1) / 2f;
                    xAngle = (float) Math.atan((cx - mouseX) / 40.0f);
                    yAngle = (float) Math.atan((cy - mouseY) / 40.0f);
                } else if (DIClientConfig.get().lockMobPosition) {
                    xAngle = -0.55f;
                    yAngle = -0.1f;
                } else {
                    // The yaw is wrapped to [-180, 180) before its sine is taken, so the facing
                    // swings within ±0.8.
                    float yawRad = Mth.wrapDegrees(entity.getYRot()) * ((float) Math.PI / 180f);
                    xAngle = Mth.clamp((float) Math.sin(yawRad) * 0.8f, -1f, 1f);
                    yAngle = Mth.clamp(-entity.getXRot() / 90f, -0.5f, 0.5f);
                }
                // The body turns up to 25 degrees and the head up to 20 degrees from facing the
                // viewer. An xAngle of 0.5 gives a bodyRot of 192.5 and a yRot of 10.
                livingState.bodyRot = 180f + xAngle * 25f;
                livingState.yRot = xAngle * 20f;
                // Head pitch is zeroed while the entity is fall-flying.
                if (livingState.pose != Pose.FALL_FLYING) {
                    livingState.xRot = -yAngle * 20f;
                } else {
                    livingState.xRot = 0f;
                }
            }

            int boxW = x1 - x0;
            int boxH = y1 - y0;
            // Fit on the wider of the padded width and the height (capped at
            // 2.2); tall, narrow entities get an extra boost.
            float fitDim = Math.max(rawWidth * 1.15f, Math.min(rawHeight, 2.2f));
            // For a 60x60 box and a 0.6 by 1.95 entity, fitDim is 1.95 and baseScale is 37.2 /
            // 1.95, about 19.1; the tall-narrow boost below raises that to about 22.5.
            float baseScale = Math.min(boxW, boxH) * 0.62f / Math.max(0.65f, fitDim);
            if (rawHeight >= 1.6f && rawWidth <= 1.0f) baseScale *= 1.18f;
            if (entity.isBaby()) baseScale *= profile.babyScaleMultiplier;
            // The scale never drops below 4, so tiny boxes still show something.
            float finalScale = Math.max(4.0f, baseScale * profile.scaleMultiplier);

            // The model is rolled half a turn and tilted slightly. In pointer mode the tilt
            // follows the pointer's vertical offset, up to 20 degrees.
            Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
            Quaternionf xRotation = new Quaternionf().rotateX(followMouse
                    ? (float) Math.atan(((y0 + y1) / 2f - mouseY) / 40.0f) * 20.0f * ((float) Math.PI / 180f)
                    : -0.08f);
            rotation.mul(xRotation);

            // Profile offsets are given in HUD pixels, so they are multiplied by hudScale and
            // divided by finalScale to convert them to model units.
            float tx = (profile.offsetX * hudScale) / finalScale;
            float ty = rawHeight * 0.52f + (profile.offsetY * hudScale) / finalScale;
            // Tall, narrow entities are lifted further, to 0.68 of their height instead of 0.52.
            if (rawHeight >= 1.6f && rawWidth <= 1.0f) {
                ty = rawHeight * 0.68f + (profile.offsetY * hudScale) / finalScale;
            }
            Vector3f translation = new Vector3f(tx, ty, 0f);

            // The rectangle passed here is the box the model is drawn in.
            graphics.entity(renderState, finalScale, translation, rotation, xRotation, x0, y0, x1, y1);
        } catch (Throwable ignored) {
            // Entity rendering in the portrait is best-effort; a model that
            // fails to render must not break the rest of the HUD.
        }
    }

    private PortraitEntityRenderer() {}
}
