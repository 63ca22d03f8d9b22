/*
 * Stand-in for Minecraft's GUI drawing surface (not the real host): records every draw call, placed
 * in screen pixels by the current pose, so the host can inspect what was drawn.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

public class GuiGraphicsExtractor {
    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Draw> draws = new ArrayList<>();
    private int stratum;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Later draws go to a new stratum, above everything drawn so far. */
    public void nextStratum() {
        stratum++;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        add(Draw.Kind.FILL, x0, y0, x1, y1, null, null, 0, 0, 0, 0, argb);
    }

    /** Draws the texture region u0..u1, v0..v1 (fractions of the texture) over the rectangle. */
    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        add(Draw.Kind.BLIT, x0, y0, x1, y1, null, texture, u0, u1, v0, v1, 0xFFFFFFFF);
    }

    /** Draws the regionW x regionH texels at (u, v) of a texW x texH texture over w x h pixels. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
                     int regionW, int regionH, int texW, int texH, int argb) {
        add(Draw.Kind.BLIT, x, y, x + w, y + h, null, texture,
                u / texW, (u + regionW) / texW, v / texH, (v + regionH) / texH, argb);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int w, int h) {
        add(Draw.Kind.SPRITE, x, y, x + w, y + h, null, sprite, 0, 0, 0, 0, 0xFFFFFFFF);
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        text(font, text.getString(), x, y, argb, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        text(font, text.text(), x, y, argb, shadow);
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        add(Draw.Kind.TEXT, x, y, x + font.width(text), y + font.lineHeight, text, null, 0, 0, 0, 0, argb);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int argb) {
        text(font, text, centerX - font.width(text) / 2, y, argb, true);
    }

    /** Draws an entity model inside the rectangle; recorded with the entity type id as its text. */
    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation,
                       Quaternionf overrideCameraAngle, int x0, int y0, int x1, int y1) {
        String type = BuiltInRegistries.ENTITY_TYPE.getKey(state.entityType).toString();
        add(Draw.Kind.ENTITY, x0, y0, x1, y1, type, null, 0, 0, 0, 0, 0);
    }

    /** Host side: marks where a vanilla GUI layer is drawn. */
    public void layer(Identifier name) {
        add(Draw.Kind.LAYER, 0, 0, guiWidth, guiHeight, name.toString(), null, 0, 0, 0, 0, 0);
    }

    public List<Draw> draws() {
        return draws;
    }

    /** The strings of the TEXT draws, in order. */
    public List<String> texts() {
        return draws.stream().filter(d -> d.kind() == Draw.Kind.TEXT).map(Draw::text).toList();
    }

    private void add(Draw.Kind kind, float x0, float y0, float x1, float y1, String text, Identifier texture,
                     float u0, float u1, float v0, float v1, int color) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f());
        Vector2f b = pose.transformPosition(x1, y1, new Vector2f());
        draws.add(new Draw(kind, a.x, a.y, b.x, b.y, text, texture, u0, u1, v0, v1, color, stratum));
    }

    /** One recorded draw call, in screen pixels; text and texture are null where not used. */
    public record Draw(Kind kind, float x0, float y0, float x1, float y1, String text, Identifier texture,
                       float u0, float u1, float v0, float v1, int color, int stratum) {
        public enum Kind { FILL, BLIT, SPRITE, TEXT, ENTITY, LAYER }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(kind.name());
            if (text != null) sb.append(" \"").append(text).append('"');
            if (texture != null) sb.append(' ').append(texture);
            sb.append(" at ").append(x0).append(',').append(y0);
            if (kind != Kind.TEXT) sb.append(" to ").append(x1).append(',').append(y1);
            if (kind == Kind.BLIT) sb.append(" uv ").append(u0).append('-').append(u1).append(',').append(v0).append('-').append(v1);
            if (kind != Kind.ENTITY && kind != Kind.LAYER) sb.append(String.format(" color %08X", color));
            if (stratum > 0) sb.append(" stratum ").append(stratum);
            return sb.toString();
        }
    }
}
