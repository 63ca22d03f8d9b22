/*
 * Stand-in for Minecraft's living entity render state (not the real host): scale, body and head
 * angles, pose and the hurt overlay.
 */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.Pose;

public class LivingEntityRenderState extends EntityRenderState {
    public float scale = 1f;
    public float bodyRot;
    public float yRot;
    public float xRot;
    public Pose pose = Pose.STANDING;
    public boolean hasRedOverlay;
}
