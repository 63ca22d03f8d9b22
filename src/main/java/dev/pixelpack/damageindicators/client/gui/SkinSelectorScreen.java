/*
 * Lists the available HUD skins in a scrollable list and shows the active skin's portrait, at
 * scale 1 with sample effects, above the list. populateSkins fills the list from SkinManager and
 * highlights the entry whose id matches the configured skin. It runs on init and again after the
 * Reload button asks SkinManager to reload. Clicking an entry writes that skin's id to the shared
 * config and saves at once. Done saves again and returns to the parent screen.
 */
package dev.pixelpack.damageindicators.client.gui;

import dev.pixelpack.damageindicators.client.hud.HudPortraitRenderer;
import dev.pixelpack.damageindicators.client.skin.HudSkin;
import dev.pixelpack.damageindicators.client.skin.SkinManager;
import dev.pixelpack.damageindicators.config.DIClientConfig;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.jspecify.annotations.Nullable;

public final class SkinSelectorScreen extends Screen {
    /**
     * Preview-only effects that fill the portrait's effect row whatever the player's real effects
     * are.
     */
    private static final List<MobEffectInstance> SAMPLE_EFFECTS = List.of(
            new MobEffectInstance(MobEffects.NIGHT_VISION, 2060, 0),
            new MobEffectInstance(MobEffects.REGENERATION, 220, 0));

    private final @Nullable Screen parent;
    private SkinList listWidget;

    public SkinSelectorScreen(@Nullable Screen parent) {
        super(Component.translatable("damageindicators.gui.skin.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int listW = 240;
        int listX = (this.width - listW) / 2;
        int listTop = 92;
        // The list starts at y 92, below the title and the portrait preview, and ends 36 px above
        // the bottom to leave room for the buttons. Its height never drops below 70 px, even on
        // very short windows.
        int listH = Math.max(70, this.height - listTop - 36);
        listWidget = new SkinList(this.minecraft, listW, listH, listTop, 30);
        listWidget.setX(listX);
        populateSkins();
        addRenderableWidget(listWidget);

        int btnY = this.height - 28;
        addRenderableWidget(Button.builder(Component.literal("Reload Skins"), b -> {
            SkinManager.reload();
            populateSkins();
        }).bounds(this.width / 2 - 104, btnY, 100, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("damageindicators.gui.done"), b -> onClose())
                .bounds(this.width / 2 + 4, btnY, 100, 20).build());
    }

    private void populateSkins() {
        // Cleared first so a reload does not leave duplicate rows. The selection is restored by
        // comparing ids, since entries are new objects each time.
        listWidget.clearAllEntries();
        String current = DIClientConfig.get().selectedSkin;
        for (HudSkin skin : SkinManager.getAllSkins()) {
            SkinEntry entry = new SkinEntry(skin);
            listWidget.addSkinEntry(entry);
            if (skin.id().equals(current)) listWidget.setSelected(entry);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0x8810141C);
        // Background first, then the widgets, then the title and the portrait on top.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 10, 0xFFF2E2B6);

        if (minecraft != null && minecraft.player != null) {
            HudSkin active = SkinManager.getActiveSkin();
            // Centred using the unscaled skin width, which matches the fixed 1.0 scale passed
            // below.
            int px = (width - active.totalWidth()) / 2;
            int py = 24;
            HudPortraitRenderer.renderPortrait(graphics, active, px, py, 1.0f, minecraft.player, SAMPLE_EFFECTS, true, mouseX, mouseY);
        }
    }

    @Override
    public void onClose() {
        // Saves again on exit, although each skin click already saved.
        DIClientConfig.get().save();
        if (this.minecraft != null) this.minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private final class SkinList extends ObjectSelectionList<SkinEntry> {
        public SkinList(Minecraft mc, int width, int height, int y, int itemHeight) {
            super(mc, width, height, y, itemHeight);
        }

        public void clearAllEntries() {
            this.clearEntries();
        }

        public void addSkinEntry(SkinEntry entry) {
            this.addEntry(entry);
        }

        @Override
        public int getRowWidth() {
            // Rows are drawn 16 px narrower than the list itself.
            return this.width - 16;
        }
    }

    private final class SkinEntry extends ObjectSelectionList.Entry<SkinEntry> {
        private final HudSkin skin;

        private SkinEntry(HudSkin skin) {
            this.skin = skin;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            int x = getContentX();
            int y = getContentY();
            // Highlight and title colour come from the config's selectedSkin, not from the list's
            // own selection, so they follow the last click even after a reload.
            boolean selected = DIClientConfig.get().selectedSkin.equals(skin.id());
            if (selected) graphics.fill(x, y, x + getContentWidth(), y + getContentHeight(), 0x44C8A862);

            int titleCol = selected ? 0xFFFFE985 : 0xFFFFFFFF;
            graphics.text(SkinSelectorScreen.this.font, skin.displayName(), x + 6, y + 3, titleCol, true);
            // Second line at y+14 fits in the 30 px row height set when the list is created.
            graphics.text(SkinSelectorScreen.this.font, "by " + skin.author() + " (" + skin.id() + ")",
                    x + 6, y + 14, 0xFFAAAAAA, false);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Any mouse button on a row selects it. The skin id is written and saved right away,
            // not deferred to Done.
            DIClientConfig.get().selectedSkin = skin.id();
            DIClientConfig.get().save();
            SkinSelectorScreen.this.listWidget.setSelected(this);
            return true;
        }

        @Override
        public Component getNarration() {
            // Narration reads only the display name, not the author or id shown in the row.
            return Component.literal(skin.displayName());
        }
    }
}
