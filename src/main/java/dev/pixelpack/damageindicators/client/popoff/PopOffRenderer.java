/*
 * Turns the live popoff list into per-frame text draws in two stages. During render-state
 * extraction it interpolates each entry's position, derives a pulse scale and fade-out alpha from
 * its age, optionally ray-casts from the camera to choose depth handling, and stores immutable
 * snapshots on the level render state under POPOFFS_KEY. During custom geometry submission it
 * reads those snapshots back and submits each as camera-facing, centered text. The submit stage
 * never reads PopOffManager, only what extraction stored.
 */
package dev.pixelpack.damageindicators.client.popoff;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.pixelpack.damageindicators.DamageIndicatorsMod;
import dev.pixelpack.damageindicators.config.DIClientConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

/**
 * Extracts popoff numbers during {@link ExtractLevelRenderStateEvent} and submits
 * them as text in {@link SubmitCustomGeometryEvent}.
 */
public final class PopOffRenderer {
    /**
     * Packed light value for full block and sky light, so labels ignore world lighting.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    private static final ContextKey<List<PopOffSnapshot>> POPOFFS_KEY =
            new ContextKey<>(DamageIndicatorsMod.id("popoffs"));

    /**
     * Frame-local copy of everything submission needs, with the color already carrying the faded
     * alpha.
     */
    public record PopOffSnapshot(
            double x,
            double y,
            double z,
            String text,
            int argbColor,
            float scale,
            boolean seeThrough,
            boolean dropShadow
    ) {}

    public static void onExtractLevelRenderState(ExtractLevelRenderStateEvent event) {
        List<PopOffManager.PopOff> active = PopOffManager.get().getActive();
        if (active.isEmpty()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        // Fraction of the way between the previous and current game tick, used to smooth the
        // tick-rate motion.
        float pt = event.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        Vec3 camPos = event.getCamera().position();
        DIClientConfig cfg = DIClientConfig.get();

        List<PopOffSnapshot> snapshots = new ArrayList<>(active.size());

        for (PopOffManager.PopOff p : active) {
            double ix = Mth.lerp(pt, p.prevX, p.x);
            double iy = Mth.lerp(pt, p.prevY, p.y);
            double iz = Mth.lerp(pt, p.prevZ, p.z);

            // Share of the lifetime elapsed, including the partial tick; max(1, ...) avoids
            // dividing by zero for a zero lifespan. Age 10, maxAge 40 and pt 0.5 give 0.2625.
            float progress = Math.min(1.0f, (p.age + pt) / Math.max(1, p.maxAge));
            float animScale;
            // Scale grows from 0.75 to 1.38 over the first 22% of life, then shrinks toward 0.72;
            // at progress 0.2625, t is about 0.054 and the scale about 1.34.
            if (progress < 0.22f) {
                float t = progress / 0.22f;
                animScale = Mth.lerp(t, 0.75f, 1.38f);
            } else {
                float t = (progress - 0.22f) / 0.78f;
                animScale = Mth.lerp(t, 1.38f, 0.72f);
            }

            // Fully opaque until 72% of life, then fading linearly to zero; at progress 0.86 alpha
            // is 0.5, giving a byte of 127.
            float alpha = progress > 0.72f
                    ? Mth.clamp(1.0f - (progress - 0.72f) / 0.28f, 0.0f, 1.0f)
                    : 1.0f;
            int alphaByte = (int) (alpha * 255.0f);
            // Entries with alpha under about 3.5% are dropped instead of drawn.
            if (alphaByte <= 8) {
                continue;
            }

            boolean visible;
            if (cfg.alwaysRenderPopOffs) {
                visible = true;
            } else {
                // Without the always-render option, a block between camera and label selects
                // normal depth-tested text, while a clear line of sight selects see-through mode.
                HitResult hit = mc.level.clip(new ClipContext(
                        camPos,
                        new Vec3(ix, iy, iz),
                        ClipContext.Block.VISUAL,
                        ClipContext.Fluid.NONE,
                        mc.player != null ? mc.player : event.getCamera().entity()
                ));
                visible = hit.getType() == HitResult.Type.MISS;
            }

            int argb = ARGB.color(alphaByte, p.rgbColor);
            snapshots.add(new PopOffSnapshot(
                    ix, iy, iz,
                    p.text,
                    argb,
                    p.baseScale * animScale,
                    visible,
                    cfg.useDropShadows
            ));
        }

        if (snapshots.isEmpty()) {
            return;
        }
        // Nothing is stored when every entry was skipped, so submission finds no data and returns
        // early.
        event.getRenderState().setRenderData(POPOFFS_KEY, snapshots);
    }

    public static void onSubmitCustomGeometry(SubmitCustomGeometryEvent event) {
        // Null when extraction returned before storing anything for this state.
        List<PopOffSnapshot> snapshots = event.getLevelRenderState().getRenderData(POPOFFS_KEY);
        if (snapshots == null || snapshots.isEmpty()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        CameraRenderState camera = event.getLevelRenderState().cameraRenderState;
        Vec3 camPos = camera.pos;
        PoseStack poseStack = event.getPoseStack();

        for (PopOffSnapshot s : snapshots) {
            poseStack.pushPose();
            poseStack.translate(
                    s.x() - camPos.x,
                    s.y() - camPos.y,
                    s.z() - camPos.z
            );
            // Applying the camera orientation turns the text plane toward the viewer.
            poseStack.rotate(camera.orientation);

            float pixelScale = 0.026f * s.scale();
            // The negative Y scale flips font coordinates, which grow downward, so text reads
            // upright; one font pixel is 0.026 blocks at scale 1.
            poseStack.scale(pixelScale, -pixelScale, pixelScale);

            FormattedCharSequence seq = Component.literal(s.text()).getVisualOrderText();
            // Shifting by half the width and half the line height centers the label on its world
            // position.
            float textX = -font.width(seq) / 2.0f;
            float textY = -font.lineHeight / 2.0f;

            Font.DisplayMode displayMode = s.seeThrough() ? Font.DisplayMode.SEE_THROUGH : Font.DisplayMode.NORMAL;
            // The outline takes the text's alpha so it fades along with it, and is 0 when drop
            // shadows are off.
            int outlineColor = s.dropShadow() ? ARGB.color(ARGB.alpha(s.argbColor()), 0x1A1008) : 0;

            event.getSubmitNodeCollector().submitText(
                    poseStack,
                    textX,
                    textY,
                    seq,
                    s.dropShadow(),
                    displayMode,
                    FULL_BRIGHT,
                    s.argbColor(),
                    0,
                    outlineColor
            );

            // Popping per label keeps its transforms from carrying into the next one.
            poseStack.popPose();
        }
    }

    private PopOffRenderer() {}
}
