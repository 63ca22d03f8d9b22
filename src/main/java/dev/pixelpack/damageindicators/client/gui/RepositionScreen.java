/*
 * Edits the client HUD settings on one screen. Checkboxes, a scale slider and two hex colour boxes
 * write into the shared DIClientConfig object as soon as they change, and a live portrait preview
 * can be dragged to set the HUD position. init builds the widgets from the current config values.
 * extractRenderState draws the panel, the colour labels and the swatches under the widgets, then
 * the portrait on top of them. The mouse handlers take left-button presses over the portrait
 * before the widgets see them, follow the drag and save when it ends. Config is saved again when
 * another screen opens, on reset and on close.
 */
package dev.pixelpack.damageindicators.client.gui;

import dev.pixelpack.damageindicators.client.hud.HudPortraitRenderer;
import dev.pixelpack.damageindicators.client.skin.HudSkin;
import dev.pixelpack.damageindicators.client.skin.SkinManager;
import dev.pixelpack.damageindicators.config.DIClientConfig;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.jspecify.annotations.Nullable;

public final class RepositionScreen extends Screen {
    /**
     * Fixed effects shown only in the preview, so the effect row can be judged without the player
     * having any effects.
     */
    private static final List<MobEffectInstance> SAMPLE_EFFECTS = List.of(
            new MobEffectInstance(MobEffects.NIGHT_VISION, 2060, 0),
            new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 120, 0),
            new MobEffectInstance(MobEffects.REGENERATION, 220, 0));

    /**
     * Screen restored by onClose. It may be null, and it is then passed as is.
     */
    private final @Nullable Screen parent;
    private final DIClientConfig cfg;

    private boolean draggingPortrait = false;
    /**
     * Cursor position minus the portrait origin at press time, so the grab point stays under the
     * cursor while dragging.
     */
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;

    private EditBox damageColorBox;
    private EditBox healColorBox;
    private int panelX;
    private int panelY;
    /**
     * Panel size in GUI pixels. The bottom button row is placed from panelH, and the colour labels
     * drawn in extractRenderState use fixed offsets from panelY.
     */
    private int panelW = 268;
    private int panelH = 224;

    public RepositionScreen(@Nullable Screen parent) {
        super(Component.translatable("damageindicators.gui.reposition.title"));
        this.parent = parent;
        this.cfg = DIClientConfig.get();
    }

    @Override
    protected void init() {
        panelX = (this.width - panelW) / 2;
        // Held at least 12 px from the top, so the panel title stays visible on short windows even
        // if the panel then overflows downward.
        panelY = Math.max(12, (this.height - panelH) / 2);

        int col1X = panelX + 10;
        int col2X = panelX + 138;
        int y = panelY + 24;

        addRenderableWidget(Checkbox.builder(Component.translatable("damageindicators.gui.enableportrait"), font)
                .pos(col1X, y).selected(cfg.portraitEnabled)
                .onValueChange((cb, val) -> cfg.portraitEnabled = val).build());
        addRenderableWidget(Checkbox.builder(Component.translatable("damageindicators.gui.enablepopoffs"), font)
                .pos(col2X, y).selected(cfg.popOffsEnabled)
                .onValueChange((cb, val) -> cfg.popOffsEnabled = val).build());

        y += 22;
        addRenderableWidget(Checkbox.builder(Component.translatable("damageindicators.gui.enablepotioneffects"), font)
                .pos(col1X, y).selected(cfg.potionEffectsEnabled)
                .onValueChange((cb, val) -> cfg.potionEffectsEnabled = val).build());
        addRenderableWidget(Checkbox.builder(Component.translatable("damageindicators.gui.showcrits"), font)
                .pos(col2X, y).selected(cfg.showCriticalHits)
                .onValueChange((cb, val) -> cfg.showCriticalHits = val).build());

        y += 22;
        addRenderableWidget(Checkbox.builder(Component.translatable("damageindicators.gui.lockposition"), font)
                .pos(col1X, y).selected(cfg.lockMobPosition)
                .onValueChange((cb, val) -> cfg.lockMobPosition = val).build());
        addRenderableWidget(Checkbox.builder(Component.translatable("damageindicators.gui.dropshadows"), font)
                .pos(col2X, y).selected(cfg.useDropShadows)
                .onValueChange((cb, val) -> cfg.useDropShadows = val).build());

        y += 22;
        addRenderableWidget(Checkbox.builder(Component.translatable("damageindicators.gui.suppressboss"), font)
                .pos(col1X, y).selected(cfg.suppressBossBar)
                .onValueChange((cb, val) -> cfg.suppressBossBar = val).build());
        addRenderableWidget(Checkbox.builder(Component.translatable("damageindicators.gui.showmodname"), font)
                .pos(col2X, y).selected(cfg.showModName)
                .onValueChange((cb, val) -> cfg.showModName = val).build());

        y += 24;
        // Maps guiScale linearly from 0.4–2.0 onto the slider's 0–1 range, clamped so stored
        // values outside it still place the knob. For example, 1.0 gives (1.0-0.4)/1.6 = 0.375.
        double normScale = Mth.clamp((cfg.guiScale - 0.4) / 1.6, 0.0, 1.0);
        addRenderableWidget(new AbstractSliderButton(col1X, y, panelW - 20, 20, scaleLabel(), normScale) {
            @Override
            protected void updateMessage() {
                setMessage(scaleLabel());
            }

            @Override
            protected void applyValue() {
                // Inverse of the mapping above: a slider value of 0.375 gives 0.4+0.6 = 1.0.
                cfg.guiScale = (float) (0.4 + value * 1.6);
            }
        });

        // This y (panelY+142) and the heal row's y (panelY+164) are repeated as dmgY and healY in
        // extractRenderState. Moving a row here means changing both.
        y += 28;
        damageColorBox = new EditBox(font, col1X + 86, y, 56, 16,
                Component.translatable("damageindicators.gui.damagecolor"));
        damageColorBox.setMaxLength(7);
        damageColorBox.setValue(DIClientConfig.toHex6(cfg.damageColor));
        // Runs on every edit. parseHex6 returns null for text it rejects, so a half-typed value
        // leaves the stored colour unchanged until the text parses.
        damageColorBox.setResponder(text -> {
            Integer parsed = DIClientConfig.parseHex6(text);
            if (parsed != null) cfg.damageColor = parsed;
        });
        addRenderableWidget(damageColorBox);

        y += 22;
        healColorBox = new EditBox(font, col1X + 86, y, 56, 16,
                Component.translatable("damageindicators.gui.healcolor"));
        healColorBox.setMaxLength(7);
        healColorBox.setValue(DIClientConfig.toHex6(cfg.healColor));
        healColorBox.setResponder(text -> {
            Integer parsed = DIClientConfig.parseHex6(text);
            if (parsed != null) cfg.healColor = parsed;
        });
        addRenderableWidget(healColorBox);

        // Bottom row
        int btnY = panelY + panelH - 28;
        addRenderableWidget(Button.builder(Component.translatable("damageindicators.gui.selectskin"), b -> {
            // Saves before leaving, and passes this screen as the parent so the child screen
            // returns here.
            cfg.save();
            this.minecraft.gui.setScreen(new SkinSelectorScreen(this));
        }).bounds(col1X, btnY, 76, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("damageindicators.gui.advanced"), b -> {
            cfg.save();
            this.minecraft.gui.setScreen(new AdvancedEntityScreen(this));
        }).bounds(col1X + 80, btnY, 68, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("damageindicators.gui.reset"), b -> {
            // Resets only position and scale. rebuildWidgets recreates the slider so its knob and
            // label show the new scale.
            cfg.locX = 15;
            cfg.locY = 15;
            cfg.guiScale = 1.0f;
            cfg.save();
            rebuildWidgets();
        }).bounds(col1X + 152, btnY, 48, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("damageindicators.gui.done"), b -> onClose())
                .bounds(col1X + 204, btnY, 44, 20).build());
    }

    private Component scaleLabel() {
        // Rounded percent of guiScale: 1.0 gives 100, and 0.4 gives 40.
        int pct = Math.round(cfg.guiScale * 100.0f);
        return Component.translatable("damageindicators.gui.guiscale").append(" " + pct + "%");
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the game view behind the panel. The screen does not pause, so the world keeps
        // drawing underneath.
        graphics.fill(0, 0, width, height, 0x55000000);

        graphics.fill(panelX - 1, panelY - 1, panelX + panelW + 1, panelY + panelH + 1, 0xFFC8A862);
        graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xCC1A202C);
        graphics.centeredText(font, title, panelX + panelW / 2, panelY + 8, 0xFFF2E2B6);

        int labelX = panelX + 10;
        int dmgY = panelY + 142;
        int healY = panelY + 164;
        graphics.text(font, Component.translatable("damageindicators.gui.damagecolor"), labelX, dmgY + 4, 0xFFFFFFFF, true);
        graphics.text(font, Component.translatable("damageindicators.gui.healcolor"), labelX, healY + 4, 0xFFFFFFFF, true);

        // Swatches start at panelX+158, 6 px right of the colour boxes, which end at col1X+86+56.
        // Each has a 1 px frame drawn first.
        int swatchX = labelX + 148;
        graphics.fill(swatchX - 1, dmgY - 1, swatchX + 21, dmgY + 17, 0xFFDDDDDD);
        // Colours are stored without alpha, so ARGB.opaque forces full alpha for the fill.
        graphics.fill(swatchX, dmgY, swatchX + 20, dmgY + 16, ARGB.opaque(cfg.damageColor));
        graphics.fill(swatchX - 1, healY - 1, swatchX + 21, healY + 17, 0xFFDDDDDD);
        graphics.fill(swatchX, healY, swatchX + 20, healY + 16, ARGB.opaque(cfg.healColor));

        // Widgets are drawn after the panel background so they appear on top of it.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Portrait preview on top so draggable area is obvious.
        if (cfg.portraitEnabled && this.minecraft != null && this.minecraft.player != null) {
            HudSkin skin = SkinManager.getActiveSkin();
            // Clamped on every frame, so a window resize or a scale change pulls the portrait back
            // on screen. The clamped values are written to config but only saved on release or
            // close.
            int px = clampPortraitX(cfg.locX, skin);
            int py = clampPortraitY(cfg.locY, skin);
            cfg.locX = px;
            cfg.locY = py;
            // When potion effects are disabled, the preview shows no effect row, matching what the
            // live HUD would show.
            List<MobEffectInstance> previewEffects = cfg.potionEffectsEnabled ? SAMPLE_EFFECTS : List.of();
            HudPortraitRenderer.renderPortrait(graphics, skin, px, py, cfg.guiScale, this.minecraft.player,
                    previewEffects, true, mouseX, mouseY);

            // The hint is hidden while dragging. nextStratum puts the tooltip above the portrait
            // just drawn.
            if (!draggingPortrait && isOverPortrait(mouseX, mouseY, skin)) {
                graphics.nextStratum();
                Component dragHint = Component.translatable("damageindicators.gui.dragme");
                int tw = font.width(dragHint) + 10;
                // Kept 4 px inside the right edge and the top edge, so the hint never draws off
                // screen near the borders.
                int bx = Math.min(mouseX + 8, this.width - tw - 4);
                int by = Math.max(4, mouseY - 18);
                graphics.fill(bx - 1, by - 1, bx + tw + 1, by + 15, 0xFFC8A862);
                graphics.fill(bx, by, bx + tw, by + 14, 0xDD141820);
                graphics.text(font, dragHint, bx + 5, by + 3, 0xFFFFE985, true);
            }
        }
    }

    /**
     * Inclusive hit test against the portrait box at the current scale. Width and height are
     * rounded up with ceil, so a partial pixel still counts.
     */
    private boolean isOverPortrait(double mx, double my, HudSkin skin) {
        int w = Mth.ceil(skin.totalWidth() * cfg.guiScale);
        int h = Mth.ceil(skin.totalHeight() * cfg.guiScale);
        return mx >= cfg.locX && mx <= cfg.locX + w && my >= cfg.locY && my <= cfg.locY + h;
    }

    private int clampPortraitX(int x, HudSkin skin) {
        // Largest x that keeps the whole scaled portrait visible. If the portrait is wider than
        // the screen, this floors at 0 so the clamp range stays valid.
        int maxW = Math.max(0, this.width - Mth.ceil(skin.totalWidth() * cfg.guiScale));
        return Mth.clamp(x, 0, maxW);
    }

    private int clampPortraitY(int y, HudSkin skin) {
        int maxH = Math.max(0, this.height - Mth.ceil(skin.totalHeight() * cfg.guiScale));
        return Mth.clamp(y, 0, maxH);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Checked before super so the portrait, drawn above the widgets, gets the click first,
        // even where it covers a checkbox or button.
        if (event.button() == 0 && cfg.portraitEnabled && this.minecraft != null && this.minecraft.player != null) {
            HudSkin skin = SkinManager.getActiveSkin();
            if (isOverPortrait(event.x(), event.y(), skin)) {
                draggingPortrait = true;
                // Example: a press at (40,30) with the portrait at (15,15) stores an offset of
                // (25,15). Dragging to (100,80) then moves it to (75,65) before clamping.
                dragOffsetX = (int) event.x() - cfg.locX;
                dragOffsetY = (int) event.y() - cfg.locY;
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (draggingPortrait && event.button() == 0) {
            HudSkin skin = SkinManager.getActiveSkin();
            cfg.locX = clampPortraitX((int) event.x() - dragOffsetX, skin);
            cfg.locY = clampPortraitY((int) event.y() - dragOffsetY, skin);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Saves only when a portrait drag ends. Other releases go on to the widgets.
        if (draggingPortrait && event.button() == 0) {
            draggingPortrait = false;
            cfg.save();
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public void onClose() {
        cfg.save();
        if (this.minecraft != null) {
            this.minecraft.gui.setScreen(parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
