/*
 * Draws the targeted-entity HUD panel from the active skin's geometry and textures: portrait box,
 * nameplate, health bar, potion tray, optional mod-name tag, a live entity model and a disposition
 * badge. renderHudLayer runs the visibility checks, clamps the panel on screen and gathers
 * effects, then hands everything to renderPortrait. renderPortrait draws the flat chassis in
 * skin-local pixels under one scaled pose and leaves it. It then draws the entity model in screen
 * pixels through PortraitEntityRenderer, and finally draws the badge in a new stratum above the
 * model. MOD_NAME_CACHE is the only state kept between frames.
 */
package dev.pixelpack.damageindicators.client.hud;

import dev.pixelpack.damageindicators.client.skin.HudSkin;
import dev.pixelpack.damageindicators.client.skin.SkinManager;
import dev.pixelpack.damageindicators.client.tracking.ClientTargetTracker;
import dev.pixelpack.damageindicators.config.DIClientConfig;
import dev.pixelpack.damageindicators.config.EntityProfileConfig;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.entity.animal.fish.Pufferfish;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.Tags;

import org.joml.Matrix3x2fStack;

/**
 * Draws the HUD portrait — the active {@link HudSkin} chassis with a live
 * portrait of the {@link ClientTargetTracker} target entity, the mob-type
 * badge, the health bar, the potion tray and an optional mod-name tag. The
 * persistent in-game HUD uses {@link #renderHudLayer}; other callers can draw
 * the same chassis through {@link #renderPortrait}.
 * <p>
 * The portrait and health-bar boxes are single full-texture blits and the
 * potion tray is a left-cap + repeating-slot + right-cap row.
 */
public final class HudPortraitRenderer {
    /** Icon columns in the type-icon sheet. */
    private static final int ICON_FRIENDLY = 0;
    /**
     * Each constant is a column index; renderPortrait multiplies it by 16 to get the U offset in
     * an 80-pixel-wide sheet, so five 16-pixel columns cover indices 0 to 4.
     */
    private static final int ICON_NEUTRAL = 1;
    private static final int ICON_HOSTILE = 2;
    /** Player-target column. */
    private static final int ICON_PLAYER = 3;
    /** Boss column. */
    private static final int ICON_BOSS = 4;

    /**
     * ARGB colour with full alpha, used only for the mod-name text.
     */
    private static final int MOD_NAME_COLOR = 0xFF9EC5FF;

    /** Namespace → display-name cache so the ModList lookup runs once per mod. */
    private static final Map<String, String> MOD_NAME_CACHE = new ConcurrentHashMap<>();

    /**
     * Renders the HUD portrait for the current render target. Safe to call
     * every frame — bails if no player/level is present, a non-chat screen is
     * open, the portrait is not allowed or there is no target.
     */
    public static void renderHudLayer(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        // Every step below reads the player's world or entity state, so nothing is drawn without
        // both.
        if (mc.player == null || mc.level == null) return;
        DIClientConfig cfg = DIClientConfig.get();
        // Optionally hide the portrait while the debug screen is shown.
        if (cfg.debugHidesWindow && mc.getDebugOverlay().showDebugScreen()) return;
        // The chat screen is the one open screen that still lets the panel show.
        if (mc.gui.screen() != null && !(mc.gui.screen() instanceof ChatScreen)) return;
        if (!ClientTargetTracker.get().isPortraitAllowed()) return;

        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        // The tracker picks the entity; a null result means there is nothing to portray this
        // frame.
        LivingEntity target = ClientTargetTracker.get().getRenderTarget(mc, partialTick);
        if (target == null) return;

        HudSkin skin = SkinManager.getActiveSkin();
        float scale = cfg.guiScale;
        // Keeps the whole scaled panel inside the GUI. For example, a 480-wide GUI with a skin 150
        // wide at scale 1.5 gives maxW = 480 - 225 = 255, so a configured locX of 300 is clamped
        // to 255. The floor of 1 keeps the clamp range valid when the panel is wider than the
        // screen.
        int maxW = Math.max(1, graphics.guiWidth() - Mth.ceil(skin.totalWidth() * scale));
        int maxH = Math.max(1, graphics.guiHeight() - Mth.ceil(skin.totalHeight() * scale));
        int x = Mth.clamp(cfg.locX, 0, maxW);
        int y = Mth.clamp(cfg.locY, 0, maxH);

        // When potions are not allowed the list is empty, so renderPortrait skips the tray and
        // places the mod-name tag directly under the health bar.
        List<MobEffectInstance> effects = ClientTargetTracker.get().isPotionsAllowed()
                ? ClientTargetTracker.get().getEffectsFor(target)
                : List.of();
        // The HUD never follows the mouse, so the pointer coordinates are passed as zeros and
        // ignored.
        renderPortrait(graphics, skin, x, y, scale, target, effects, false, 0, 0);
    }

    /**
     * Draws the chassis portrait at {@code (originX, originY)} on screen, scaled
     * by {@code scale}. The HUD path passes {@code followMouse = false}; other
     * callers may pass pointer coordinates so the entity faces the cursor.
     * <p>
     * Geometry comes from the {@link HudSkin} records; the chassis is drawn in
     * chassis-local pixels after translating to the origin and scaling the pose.
     */
    public static void renderPortrait(GuiGraphicsExtractor graphics, HudSkin skin, int originX, int originY,
                                      float scale, LivingEntity entity, List<MobEffectInstance> effects,
                                      boolean followMouse, float mouseX, float mouseY) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        HudSkin.TextureSet tex = skin.textures();

        Matrix3x2fStack pose = graphics.pose();
        // From here until the matching pop, every coordinate is in skin-local pixels: x and y are
        // multiplied by scale and offset by the origin.
        pose.pushMatrix();
        pose.translate(originX, originY);
        pose.scale(scale, scale);

        // 1. Portrait container box — a single full-texture blit.
        if (skin.showPortrait() && skin.portrait().width() > 0 && skin.portrait().height() > 0) {
            HudSkin.PortraitSpec p = skin.portrait();
            blitFull(graphics, tex.background(), p.x(), p.y(), p.width(), p.height(), 0xFFFFFFFF);
        }

        // 2. Name plate with the fitted, centred entity name.
        HudSkin.NameplateSpec np = skin.nameplate();
        blitFull(graphics, tex.nameplate(), np.x(), np.y(),
                np.width(), np.height(), 0xFFFFFFFF);
        // The name is inset 4 pixels on each side of the nameplate, so the text is fitted to the
        // plate width minus 8.
        Component displayName = resolveDisplayName(entity);
        drawFittedCenteredText(graphics, font, displayName, np.x() + 4, np.y(),
                np.width() - 8, np.height(), ARGB.opaque(np.textColorRgb()));

        // 3. Health bar: the damage back fills the inset track, the health
        //    texture is clipped to the hp ratio, and the frame is drawn on top.
        HudSkin.HealthBarSpec hb = skin.healthBar();
        // Max health is rounded up and floored at 1, which keeps the ratio division below from
        // dividing by zero.
        int maxHp = Math.max(1, Mth.ceil(entity.getMaxHealth()));
        // Current health is rounded up and clamped to [0, maxHp]. For example, 7.5 out of 20
        // becomes 8, giving a ratio of 0.4.
        int curHp = Mth.clamp(Mth.ceil(Math.max(0f, entity.getHealth())), 0, maxHp);
        // Absorption is shown as a separate "+n" term and never widens the bar.
        int absHp = Mth.ceil(Math.max(0f, entity.getAbsorptionAmount()));
        float ratio = Mth.clamp(curHp / (float) maxHp, 0f, 1f);
        int fillX = hb.x() + hb.fillInsetX();
        int fillY = hb.y() + hb.fillInsetY();
        // The inner track is the frame less its inset on both sides, with a minimum of 1 pixel so
        // the health width and U division stay positive.
        int fillW = Math.max(1, hb.width() - hb.fillInsetX() * 2);
        int fillH = Math.max(1, hb.height() - hb.fillInsetY() * 2);
        // Damage back across the whole inset track.
        blitFull(graphics, tex.damage(), fillX, fillY, fillW, fillH, 0xFFFFFFFF);
        // Health fill, left-aligned and clipped (in both geometry and U) to the ratio.
        int greenW = Mth.ceil(fillW * ratio);
        if (greenW > 0) {
            // The U range ends at the same fraction as the drawn width, so the texture is cropped
            // rather than squeezed. With fillW 100 and ratio 0.4, greenW is 40 and uEnd is 0.4.
            float uEnd = greenW / (float) fillW;
            graphics.blit(tex.health(), fillX, fillY, fillX + greenW, fillY + fillH,
                    0f, uEnd, 0f, 1f);
        }
        // The frame is drawn after the damage back and the health fill so it sits on top of both.
        blitFull(graphics, tex.healthFrame(), hb.x(), hb.y(), hb.width(), hb.height(), 0xFFFFFFFF);
        // For example, 8 health with 4 absorption out of 20 reads "8+4/20"; without absorption it
        // reads "8/20".
        String hpText = absHp > 0
                ? curHp + "+" + absHp + "/" + maxHp
                : curHp + "/" + maxHp;
        drawFittedCenteredText(graphics, font, Component.literal(hpText), fillX + 2, hb.y(), fillW - 4,
                hb.height(), ARGB.opaque(hb.textColorRgb()));

        // 4. Potion tray: left cap + repeating center slots + right cap, each
        //    slot with its duration centred at the bottom.
        boolean drewPotions = !effects.isEmpty();
        if (drewPotions) {
            drawPotionTray(graphics, font, skin, effects);
        }

        // 5. Optional mod-name tag below the health bar (or the potion tray).
        if (DIClientConfig.get().showModName) {
            // The tag goes under the potion tray when one was drawn, otherwise under the health
            // bar.
            drawModNameTag(graphics, font, skin, entity, drewPotions);
        }
        // The chassis pose is popped here because the entity box below is computed directly in
        // screen pixels.
        pose.popMatrix();

        // 6. Portrait entity — windowed to the portrait's inner rect mapped to
        //    GUI pixels, rendered after the portrait-box chassis.
        if (skin.showPortrait() && skin.portrait().width() > 0 && skin.portrait().height() > 0) {
            HudSkin.PortraitSpec p = skin.portrait();
            int pad = p.padding();
            // Maps the padded portrait rectangle to screen pixels by hand. For example, originX
            // 10, p.x 4, padding 2 and scale 1.5 give round(10 + 9) = 19.
            int sx0 = Math.round(originX + (p.x() + pad) * scale);
            int sy0 = Math.round(originY + (p.y() + pad) * scale);
            int sx1 = Math.round(originX + (p.x() + p.width() - pad) * scale);
            int sy1 = Math.round(originY + (p.y() + p.height() - pad) * scale);
            PortraitEntityRenderer.render(graphics, entity, sx0, sy0, sx1, sy1, scale,
                    followMouse, mouseX, mouseY);
        }

        // 7. Mob-type badge last, in a new stratum above the portrait entity.
        graphics.nextStratum();
        // The badge needs the same origin-and-scale pose as the chassis, so it is pushed again
        // after the stratum change.
        pose.pushMatrix();
        pose.translate(originX, originY);
        pose.scale(scale, scale);
        // Badge frame with the disposition icon drawn inside its inset.
        HudSkin.MobTypeSpec mt = skin.mobType();
        if (mt.width() > 0 && mt.height() > 0) {
            blitFull(graphics, tex.badgeFrame(), mt.x(), mt.y(),
                    mt.width(), mt.height(), 0xFFFFFFFF);
            // The classification selects which 16-pixel column of the type-icon sheet is drawn.
            int iconSlot = classifyDispositionIcon(entity);
            int inset = mt.iconInset();
            int ix = mt.x() + inset;
            int iy = mt.y() + inset;
            int iw = mt.width() - inset * 2;
            int ih = mt.height() - inset * 2;
            // Takes a 16x16 source cell at U = iconSlot * 16 from an 80x16 texture and stretches
            // it over the inset box, whatever that box's size.
            graphics.blit(RenderPipelines.GUI_TEXTURED, tex.typeIcons(),
                    ix, iy, iconSlot * 16.0f, 0f, iw, ih, 16, 16, 80, 16, 0xFFFFFFFF);
        }
        pose.popMatrix();
    }

    /** Draws a small capsule tag with the entity type's source mod name. */
    private static void drawModNameTag(GuiGraphicsExtractor graphics, Font font, HudSkin skin,
                                       LivingEntity entity, boolean hasPotions) {
        String modName = resolveModDisplayName(entity.getType());
        // An empty name, for example from a namespace made only of separators, draws no tag at
        // all.
        if (modName.isEmpty()) return;

        Component comp = Component.literal(modName).withStyle(ChatFormatting.ITALIC);
        float textScale = 0.72f;
        int rawW = font.width(comp);
        int maxPillW = skin.healthBar().width();
        // Text drawn at 0.72 that would overflow the pill (its width minus 6 pixels of padding) is
        // shrunk to fit, but never below 0.55. For example, a 100-pixel name with a maximum pill
        // width of 60 asks for 0.54, is floored to 0.55, and the pill width is then capped at 60.
        if (rawW * textScale > maxPillW - 6) {
            textScale = Math.max(0.55f, (maxPillW - 6f) / rawW);
        }
        int pillX = skin.healthBar().x() + 1;
        int pillY = hasPotions
                ? skin.potionBox().y() + skin.potionBox().height() + 2
                : skin.healthBar().y() + skin.healthBar().height() + 2;
        int pillW = Math.min(maxPillW, Mth.ceil(rawW * textScale) + 6);
        int pillH = Mth.ceil(font.lineHeight * textScale) + 3;
        // Translucent dark backing drawn before the text so the text lands on top of it.
        graphics.fill(pillX, pillY, pillX + pillW, pillY + pillH, 0x99161C28);
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        // Offsets the text by the 3-pixel left padding and half of the 3-pixel vertical padding.
        pose.translate(pillX + 3.0f, pillY + 1.5f);
        pose.scale(textScale, textScale);
        graphics.text(font, comp, 0, 0, MOD_NAME_COLOR, true);
        pose.popMatrix();
    }

    /**
     * Resolves the display name of the mod that registered this entity type
     * (namespace → id → {@code modInfo.displayName}), falling back to a
     * title-cased namespace; "Minecraft" for base-game types. Cached.
     */
    private static String resolveModDisplayName(EntityType<?> type) {
        // Only the namespace is used, so all entity types from one mod share a single cache entry.
        Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        String namespace = key.getNamespace();
        // A computed name, including a title-case fallback, stays cached for the rest of the
        // session.
        return MOD_NAME_CACHE.computeIfAbsent(namespace, ns -> {
            if ("minecraft".equals(ns)) return "Minecraft";
            // A missing container or a blank display name both fall through to the title-cased
            // namespace.
            return ModList.get().getModContainerById(ns)
                    .map(c -> c.getModInfo().getDisplayName())
                    .filter(name -> name != null && !name.isBlank())
                    .orElseGet(() -> titleCaseNamespace(ns));
        });
    }

    private static String titleCaseNamespace(String ns) {
        // Hyphens and underscores are both treated as word separators. For example, "my-cool_mod"
        // becomes "My Cool Mod".
        String[] parts = ns.replace('-', '_').split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // Empty pieces from leading, trailing or repeated separators are skipped, so "a__b"
            // gives "A B" without a double space.
            if (part.isEmpty()) continue;
            if (!sb.isEmpty()) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) sb.append(part.substring(1).toLowerCase(Locale.ROOT));
        }
        return sb.toString();
    }

    /**
     * Lays out the potion tray: the left cap, one center slot per effect and
     * the right cap, each full-texture blitted side by side; each effect's
     * sprite sits centred in its slot and its duration string is centred at
     * the slot bottom in the skin's timer colour. Capped at 6 effects.
     */
    private static void drawPotionTray(GuiGraphicsExtractor graphics, Font font, HudSkin skin,
                                       List<MobEffectInstance> effects) {
        HudSkin.PotionBoxSpec pb = skin.potionBox();
        HudSkin.TextureSet tex = skin.textures();
        // At most six slots are drawn; any further effects are dropped without notice.
        int count = Math.min(effects.size(), 6);
        if (count <= 0) return;
        int x0 = pb.x();
        int y0 = pb.y();
        int sideW = pb.sideWidth();
        int slotW = pb.slotWidth();
        int h = pb.height();

        // Left cap (one blit), center slots (repeat) and right cap (one blit).
        blitFull(graphics, tex.potionLeft(), x0, y0, sideW, h, 0xFFFFFFFF);

        // Durations are formatted with the level's current tick rate (20 by default).
        float tickRate = 20f;
        Minecraft mc = Minecraft.getInstance();
        // Without a level the duration falls back to 20 ticks per second.
        if (mc.level != null) tickRate = mc.level.tickRateManager().tickrate();
        int timerColor = ARGB.opaque(pb.timerColorRgb());

        Matrix3x2fStack pose = graphics.pose();
        for (int i = 0; i < count; i++) {
            MobEffectInstance inst = effects.get(i);
            // Slot i starts after the left cap. With sideW 6 and slotW 20, slots begin at x0+6,
            // x0+26 and x0+46, and for three effects the right cap lands at x0+66.
            int sx = x0 + sideW + i * slotW;
            blitFull(graphics, tex.potionCenter(), sx, y0, slotW, h, 0xFFFFFFFF);
            Identifier sprite = Hud.getMobEffectSprite(inst.getEffect());
            // The icon is h - 6 pixels, kept between 12 and 16. For example, a 24-pixel tray gives
            // 16 and a 14-pixel tray gives 12.
            int iconSize = Math.min(16, Math.max(12, h - 6));
            int iconX = sx + (slotW - iconSize) / 2;
            int iconY = y0 + 2;
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, iconX, iconY, iconSize, iconSize);

            String durationStr = MobEffectUtil.formatDuration(inst, 1.0f, tickRate).getString();
            // Finite durations longer than five characters are cut to their first five so they fit
            // the slot; infinite durations are left whole.
            if (durationStr.length() > 5 && !inst.isInfiniteDuration()) {
                durationStr = durationStr.substring(0, 5);
            }
            float tScale = 0.62f;
            int tw = font.width(durationStr);
            // Centring uses the scaled width, because the text is drawn at 0.62 through the pose.
            float tx = sx + (slotW - tw * tScale) / 2.0f;
            float ty = y0 + h - font.lineHeight * tScale - 1.5f;
            pose.pushMatrix();
            pose.translate(tx, ty);
            pose.scale(tScale, tScale);
            graphics.text(font, durationStr, 0, 0, timerColor, true);
            pose.popMatrix();
        }
        // Placed right after the last drawn slot, so the tray width grows with the number of
        // effects.
        blitFull(graphics, tex.potionRight(), x0 + sideW + count * slotW, y0, sideW, h, 0xFFFFFFFF);
    }

    /**
     * Resolves the portrait nameplate text: the per-type
     * {@link EntityProfileConfig} name override wins (players excepted), then
     * the entity's custom name, then its display name. The baby prefix is
     * applied when the profile asks for it. Overridden and custom names render
     * italic.
     */
    private static Component resolveDisplayName(LivingEntity entity) {
        EntityProfileConfig.Profile profile = EntityProfileConfig.getProfile(entity.getType());
        // For players the name override is ignored, so they fall through to their custom or
        // display name.
        if (!(entity instanceof Player) && profile.nameOverride != null && !profile.nameOverride.isBlank()) {
            // The override path adds "Baby " without checking whether the override already starts
            // with it.
            String base = entity.isBaby() && profile.appendBabyName
                    ? "Baby " + profile.nameOverride
                    : profile.nameOverride;
            return Component.literal(base).withStyle(ChatFormatting.ITALIC);
        }
        // Prefer the entity's own custom name (e.g. from a name tag).
        if (entity.hasCustomName() && entity.getCustomName() != null) {
            // Custom names never get the baby prefix.
            return entity.getCustomName().copy().withStyle(ChatFormatting.ITALIC);
        }
        Component baseName = entity.getDisplayName();
        // The prefix is added only when the display name does not already begin with "baby " in
        // any letter case.
        if (entity.isBaby() && profile.appendBabyName
                && !baseName.getString().toLowerCase().startsWith("baby ")) {
            MutableComponent prefixed = Component.literal("Baby ");
            prefixed.append(baseName);
            return prefixed;
        }
        return baseName;
    }

    /**
     * Draws {@code text} centered in the given box, scaling it down when it
     * would overflow the box's width or height. The scale is floored at 0.55;
     * at a scale of 0.99 or more the text is drawn unscaled at a pixel-aligned
     * position.
     */
    private static void drawFittedCenteredText(GuiGraphicsExtractor graphics, Font font, Component text,
                                               int boxX, int boxY, int boxW, int boxH, int argbColor) {
        int rawWidth = font.width(text);
        // Zero-width text is skipped, which also keeps the width division below from dividing by
        // zero.
        if (rawWidth <= 0) return;
        float scale = 1.0f;
        if (rawWidth > boxW) {
            // Width fitting comes first. For example, 150-pixel text in a 100-pixel box gets a
            // scale of about 0.667.
            scale = Math.max(0.55f, (float) boxW / rawWidth);
        }
        if (font.lineHeight * scale > boxH - 3) {
            // The height check keeps 3 pixels of slack and can only shrink the scale further. For
            // example, with a 9-pixel line in an 8-pixel box, 0.667 drops to max(0.55, 5/9), about
            // 0.556.
            scale = Math.min(scale, Math.max(0.55f, (boxH - 3f) / font.lineHeight));
        }
        // Because of the 0.55 floor, very long text can still overflow, and drawX then falls to
        // the left of boxX.
        float drawX = boxX + (boxW - rawWidth * scale) / 2.0f;
        // Vertically centred, nudged half a pixel down.
        float drawY = boxY + (boxH - font.lineHeight * scale) / 2.0f + 0.5f;
        // Near-unity scales are drawn unscaled at whole pixels.
        if (scale >= 0.99f) {
            // Unscaled: draw at the rounded integer position.
            graphics.text(font, text, Math.round(drawX), Math.round(drawY), argbColor, true);
        } else {
            // Scaled: draw through a translated and scaled pose.
            Matrix3x2fStack pose = graphics.pose();
            pose.pushMatrix();
            pose.translate(drawX, drawY);
            pose.scale(scale, scale);
            graphics.text(font, text, 0, 0, argbColor, true);
            pose.popMatrix();
        }
    }

    /**
     * Full-texture blit at an explicit size: the width/height double as the
     * source region and texture dimensions, so the whole image is stretched
     * over the footprint regardless of its pixel size. Skips empty sizes.
     */
    private static void blitFull(GuiGraphicsExtractor graphics, Identifier texture, int x, int y, int w, int h, int color) {
        if (w <= 0 || h <= 0) return;
        // Passing w and h as both the region size and the texture size maps UV 0 to 1 across the
        // footprint.
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0f, 0f, w, h, w, h, w, h, color);
    }

    /**
     * The order of checks decides ties: player first, then boss, then an aggressor known to the
     * tracker, then neutral-type anger, then piglin aggression, then the fixed neutral list, then
     * any Enemy as hostile, and friendly for everything else.
     */
    private static int classifyDispositionIcon(LivingEntity entity) {
        if (entity instanceof Player) return ICON_PLAYER;
        EntityType<?> type = entity.getType();
        if (isBoss(entity, type)) return ICON_BOSS;
        if (ClientTargetTracker.get().isAggressor(entity.getId())) return ICON_HOSTILE;
        if (entity instanceof NeutralMob neutral) {
            // A neutral mob counts as hostile if it is angry, if it is an Enderman reporting
            // isCreepy, or if it is a Mob flagged aggressive.
            boolean angry = neutral.isAngry()
                    || (entity instanceof Enderman enderman && enderman.isCreepy())
                    || (entity instanceof Mob mob && mob.isAggressive());
            return angry ? ICON_HOSTILE : ICON_NEUTRAL;
        }
        if (entity instanceof Piglin piglin) return piglin.isAggressive() ? ICON_HOSTILE : ICON_NEUTRAL;
        if (entity instanceof Goat || entity instanceof Pufferfish || entity instanceof Llama) return ICON_NEUTRAL;
        if (entity instanceof Enemy) return ICON_HOSTILE;
        return ICON_FRIENDLY;
    }

    private static boolean isBoss(LivingEntity entity, EntityType<?> type) {
        // A type in the bosses tag, any of the three listed classes, or any Enemy with at least
        // 200 max health is a boss.
        return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(type).is(Tags.EntityTypes.BOSSES)
                || entity instanceof EnderDragon
                || entity instanceof WitherBoss
                || entity instanceof Warden
                || (entity instanceof Enemy && entity.getMaxHealth() >= 200.0f);
    }

    private HudPortraitRenderer() {}
}
