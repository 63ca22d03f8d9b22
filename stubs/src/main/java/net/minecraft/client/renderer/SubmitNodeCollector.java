/*
 * Stand-in for Minecraft's render submission collector (not the real host): records each submitted
 * text with the world position and scale its pose gives.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class SubmitNodeCollector {
    public record SubmittedText(String text, Vec3 position, float scale, int color, Font.DisplayMode mode,
                                boolean shadow, int outlineColor) {
        @Override
        public String toString() {
            return String.format("\"%s\" at %s scale %.4f color %08X %s%s", text, position, scale, color, mode,
                    shadow ? " shadow" : "");
        }
    }

    private final Vec3 cameraPos;
    public final List<SubmittedText> texts = new ArrayList<>();

    public SubmitNodeCollector(Vec3 cameraPos) {
        this.cameraPos = cameraPos;
    }

    /**
     * Only the pose's translation and x scale are recorded: the x and y offsets, light and
     * background colour are ignored, and unlike Minecraft nothing is drawn.
     */
    public void submitText(PoseStack pose, float x, float y, FormattedCharSequence text, boolean dropShadow,
                           Font.DisplayMode mode, int light, int color, int backgroundColor, int outlineColor) {
        Vector3f origin = pose.pose().getTranslation(new Vector3f());
        float scale = pose.pose().getScale(new Vector3f()).x;
        texts.add(new SubmittedText(text.text(), cameraPos.add(new Vec3(origin.x, origin.y, origin.z)), scale, color, mode,
                dropShadow, outlineColor));
    }
}
