/*
 * Lets the player edit per-entity-type portrait profiles from a client screen. On init it builds a
 * sorted list of every registered living entity type except the player: it creates a probe
 * instance of each type in the current level. A search box narrows the list. Picking a row loads
 * that type's stored profile into workingProfile, the form fields and a live preview portrait.
 * Save reads the fields back with clamping and hands the profile to EntityProfileConfig. Reset
 * clears the stored profile and reloads the form. The checkbox callbacks write straight into
 * workingProfile, so selectEntity and the two checkboxes share that object.
 */
package dev.pixelpack.damageindicators.client.gui;

import dev.pixelpack.damageindicators.client.hud.HudPortraitRenderer;
import dev.pixelpack.damageindicators.client.skin.HudSkin;
import dev.pixelpack.damageindicators.client.skin.SkinManager;
import dev.pixelpack.damageindicators.config.EntityProfileConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

public final class AdvancedEntityScreen extends Screen {
    private final @Nullable Screen parent;
    /**
     * Rebuilt on every init. It stays empty when there is no level, and then no entry is listed or
     * selected.
     */
    private final List<EntityType<?>> allLivingTypes = new ArrayList<>();

    private EditBox searchBox;
    private EntityTypeList listWidget;

    /**
     * Kept across re-init, such as after a window resize, so the same type is selected again.
     * Field edits that were not saved are lost then, because selectEntity reloads the stored
     * profile.
     */
    private @Nullable EntityType<?> selectedType;
    private @Nullable Identifier selectedId;
    /**
     * Created only for drawing, never added to the level; it is null when creation failed or
     * returned a non-living entity.
     */
    private @Nullable LivingEntity previewEntity;

    private EntityProfileConfig.Profile workingProfile = new EntityProfileConfig.Profile();

    private EditBox scaleBox;
    private EditBox offsetXBox;
    private EditBox offsetYBox;
    private EditBox babyScaleBox;
    private EditBox nameOverrideBox;
    private Checkbox ignoreBox;
    private Checkbox prefixBabiesBox;

    /**
     * Left edge of the form column; extractRenderState reuses it for labels, so init must run
     * first.
     */
    private int formX;

    public AdvancedEntityScreen(@Nullable Screen parent) {
        super(Component.translatable("damageindicators.gui.advanced.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Clearing first keeps repeated init calls from duplicating every type.
        allLivingTypes.clear();
        if (minecraft != null && minecraft.level != null) {
            for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
                if (type == EntityTypes.PLAYER) {
                    continue;
                }
                try {
                    // Living-ness is found by creating an instance, since the type alone does not
                    // say so. Types that return null, a non-living entity, or throw are skipped
                    // rather than aborting the list.
                    Entity probe = type.create(minecraft.level, EntitySpawnReason.LOAD);
                    if (probe instanceof LivingEntity) {
                        allLivingTypes.add(type);
                    }
                } catch (Throwable ignored) {
                }
            }
            // Sorting by full registry id groups types by namespace, then by path.
            allLivingTypes.sort(Comparator.comparing(t -> BuiltInRegistries.ENTITY_TYPE.getKey(t).toString()));
        }

        // Layout example: with a width of 400, listW = min(185, 180) = 180 and formX = 12 + 180 +
        // 16 = 208. Then fieldX = 300 and fieldW = min(130, max(80, 84)) = 84.
        int listW = Math.min(185, (this.width / 2) - 20);
        int listX = 12;
        formX = listX + listW + 16;

        searchBox = new EditBox(this.font, listX, 24, listW, 18, Component.translatable("damageindicators.gui.search"));
        searchBox.setHint(Component.translatable("damageindicators.gui.search"));
        searchBox.setResponder(this::filterList);
        addRenderableWidget(searchBox);

        // The list starts at y 46, just under the search box at 24 with height 18. Its height
        // never drops below 80, even on very short windows.
        listWidget = new EntityTypeList(minecraft, listW, Math.max(80, this.height - 80), 46, 20);
        listWidget.setX(listX);
        addRenderableWidget(listWidget);

        int fieldX = formX + 92;
        int fieldW = Math.min(130, Math.max(80, this.width - fieldX - 16));
        // extractRenderState draws the field labels from this same base of 94, so the two must
        // change together.
        int fy = 94;

        scaleBox = addEditField(fieldX, fy, fieldW, "damageindicators.gui.scale_factor");
        offsetXBox = addEditField(fieldX, fy + 20, fieldW, "damageindicators.gui.x_offset");
        offsetYBox = addEditField(fieldX, fy + 40, fieldW, "damageindicators.gui.y_offset");
        babyScaleBox = addEditField(fieldX, fy + 60, fieldW, "damageindicators.gui.baby_scaling");
        nameOverrideBox = addEditField(fieldX, fy + 80, fieldW, "damageindicators.gui.name_override");

        ignoreBox = Checkbox.builder(Component.translatable("damageindicators.gui.ignore_mob"), this.font)
                .pos(formX, fy + 104)
                .onValueChange((cb, val) -> workingProfile.ignoreMob = val)
                .build();
        addRenderableWidget(ignoreBox);

        prefixBabiesBox = Checkbox.builder(Component.translatable("damageindicators.gui.prefix_babies"), this.font)
                .pos(formX + 108, fy + 104)
                .onValueChange((cb, val) -> workingProfile.appendBabyName = val)
                .build();
        addRenderableWidget(prefixBabiesBox);

        int btnY = this.height - 28;
        addRenderableWidget(Button.builder(Component.translatable("damageindicators.gui.save"),
                b -> saveSelected()).bounds(formX, btnY, 64, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("damageindicators.gui.reset"),
                b -> resetSelected()).bounds(formX + 68, btnY, 64, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("damageindicators.gui.done"),
                b -> this.onClose()).bounds(formX + 136, btnY, 64, 20).build());

        // Must run after listWidget exists, since filterList clears and fills it. selectEntity
        // must come after the edit boxes and checkboxes exist, because it writes to them.
        filterList("");
        if (!allLivingTypes.isEmpty()) {
            selectEntity(selectedType != null ? selectedType : allLivingTypes.get(0));
        }
    }

    private EditBox addEditField(int x, int y, int w, String labelKey) {
        EditBox box = new EditBox(this.font, x, y, w, 16, Component.translatable(labelKey));
        addRenderableWidget(box);
        return box;
    }

    private void filterList(String query) {
        // Matching ignores case and surrounding spaces. For example, " ZOM " becomes "zom" and
        // keeps any type whose id or translated name contains it, such as one with id
        // "minecraft:zombie". An empty query keeps every type.
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        listWidget.clearAllEntries();
        for (EntityType<?> type : allLivingTypes) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            String desc = type.getDescription().getString();
            if (!q.isEmpty()
                    && !id.toString().toLowerCase(Locale.ROOT).contains(q)
                    && !desc.toLowerCase(Locale.ROOT).contains(q)) {
                continue;
            }
            EntityEntry entry = new EntityEntry(type, id, desc);
            listWidget.addEntityEntry(entry);
            // Re-marks the current selection, so a filter that still includes the selected type
            // keeps its row highlighted.
            if (type == selectedType) {
                listWidget.setSelected(entry);
            }
        }
    }

    private void selectEntity(EntityType<?> type) {
        this.selectedType = type;
        this.selectedId = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // Edits go to the copy() result, and the config changes only through setProfile in
        // saveSelected.
        this.workingProfile = EntityProfileConfig.getProfile(selectedId).copy();
        this.previewEntity = null;
        if (minecraft != null && minecraft.level != null) {
            try {
                // A fresh preview instance is made per selection; failures leave previewEntity
                // null, and then no portrait is drawn.
                Entity created = type.create(minecraft.level, EntitySpawnReason.LOAD);
                if (created instanceof LivingEntity living) {
                    previewEntity = living;
                }
            } catch (Throwable ignored) {
            }
        }
        scaleBox.setValue(String.valueOf(workingProfile.scaleMultiplier));
        offsetXBox.setValue(String.valueOf(workingProfile.offsetX));
        offsetYBox.setValue(String.valueOf(workingProfile.offsetY));
        babyScaleBox.setValue(String.valueOf(workingProfile.babyScaleMultiplier));
        nameOverrideBox.setValue(workingProfile.nameOverride);
        // Checkbox is synced by pressing it, and pressing toggles it, so it is pressed only when
        // its state differs from the profile. The resulting onValueChange writes back the value
        // the profile already holds.
        if (ignoreBox.selected() != workingProfile.ignoreMob) {
            ignoreBox.onPress(new KeyEvent(0, 0, 0));
        }
        if (prefixBabiesBox.selected() != workingProfile.appendBabyName) {
            prefixBabiesBox.onPress(new KeyEvent(0, 0, 0));
        }
    }

    private void saveSelected() {
        if (selectedId == null) {
            return;
        }
        // Each numeric field is parsed with its own fallback and range. For example, a scale of
        // "9" is stored as 5, "0" becomes 0.1, and "abc" becomes 1. Offsets are limited to -60..60
        // and baby scaling to 0.2..5.
        workingProfile.scaleMultiplier = parseFloat(scaleBox.getValue(), 1F, 0.1F, 5F);
        workingProfile.offsetX = parseFloat(offsetXBox.getValue(), 0F, -60F, 60F);
        workingProfile.offsetY = parseFloat(offsetYBox.getValue(), 0F, -60F, 60F);
        workingProfile.babyScaleMultiplier = parseFloat(babyScaleBox.getValue(), 1.35F, 0.2F, 5F);
        workingProfile.nameOverride = nameOverrideBox.getValue().trim();
        workingProfile.ignoreMob = ignoreBox.selected();
        workingProfile.appendBabyName = prefixBabiesBox.selected();
        EntityProfileConfig.setProfile(selectedId, workingProfile);
    }

    private void resetSelected() {
        if (selectedId == null || selectedType == null) {
            return;
        }
        // After the reset, selectEntity reloads whatever getProfile now returns, so the fields and
        // preview show the reset values.
        EntityProfileConfig.resetProfile(selectedId);
        selectEntity(selectedType);
    }

    /**
     * Trims, parses and clamps into [min, max]. Unparsable text, "NaN" and "Infinity" all give
     * fallback instead of being clamped; for example, "-100" with range -60..60 gives -60.
     */
    private static float parseFloat(String raw, float fallback, float min, float max) {
        try {
            float v = Float.parseFloat(raw.trim());
            if (Float.isNaN(v) || Float.isInfinite(v)) {
                return fallback;
            }
            return Math.max(min, Math.min(max, v));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop is filled before super draws the widgets, so widgets appear on top of it.
        graphics.fill(0, 0, this.width, this.height, 0x9910141C);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFF2E2B6);

        int fy = 94;
        // Labels sit 4 pixels below the top of the matching edit field from init, whose fields are
        // 20 apart starting at fy.
        graphics.text(this.font, Component.translatable("damageindicators.gui.scale_factor"), formX, fy + 4, 0xFFFFFFFF, true);
        graphics.text(this.font, Component.translatable("damageindicators.gui.x_offset"), formX, fy + 24, 0xFFFFFFFF, true);
        graphics.text(this.font, Component.translatable("damageindicators.gui.y_offset"), formX, fy + 44, 0xFFFFFFFF, true);
        graphics.text(this.font, Component.translatable("damageindicators.gui.baby_scaling"), formX, fy + 64, 0xFFFFFFFF, true);
        graphics.text(this.font, Component.translatable("damageindicators.gui.name_override"), formX, fy + 84, 0xFFFFFFFF, true);

        if (selectedId != null) {
            graphics.text(this.font, selectedId.toString(), formX, fy + 128, 0xFF99BBFF, false);
        }

        if (previewEntity != null) {
            HudSkin skin = SkinManager.getActiveSkin();
            // The preview uses the active skin at scale 1 and an empty list. It is drawn after the
            // widgets, so it overlays anything under formX at y 24.
            HudPortraitRenderer.renderPortrait(graphics, skin, formX, 24, 1F, previewEntity, List.of(), true, mouseX, mouseY);
        }
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            // Returns to the screen that opened this one; with a null parent it closes to the
            // game.
            minecraft.gui.setScreen(parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind this screen, which the live preview in the current level
        // relies on.
        return false;
    }

    private final class EntityTypeList extends ObjectSelectionList<EntityEntry> {
        public EntityTypeList(Minecraft mc, int width, int height, int y, int itemHeight) {
            super(mc, width, height, y, itemHeight);
        }

        /**
         * These wrappers expose the list's protected entry methods to the enclosing screen.
         */
        public void clearAllEntries() {
            this.clearEntries();
        }

        public void addEntityEntry(EntityEntry entry) {
            this.addEntry(entry);
        }

        @Override
        public int getRowWidth() {
            // Rows are 14 pixels narrower than the list itself.
            return this.width - 14;
        }
    }

    private final class EntityEntry extends ObjectSelectionList.Entry<EntityEntry> {
        private final EntityType<?> type;
        private final Identifier id;
        private final String displayName;

        private EntityEntry(EntityType<?> type, Identifier id, String displayName) {
            this.type = type;
            this.id = id;
            this.displayName = displayName;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            int x = this.getContentX();
            int y = this.getContentY();
            // Highlighting compares with the screen's selectedType, not the list's own selection,
            // so it follows selectEntity even when the row is rebuilt by filtering.
            boolean selected = selectedType == this.type;
            if (selected) {
                graphics.fill(x, y, x + this.getContentWidth(), y + this.getContentHeight(), 0x44C8A862);
            }
            int color = selected ? 0xFFFFE985 : 0xFFEAEAEA;
            // The label is the translated name plus the namespace, such as "Zombie (minecraft)".
            // When it exceeds the content width minus 6, it is cut to the width minus 10 and ".."
            // is appended.
            String label = displayName + " (" + id.getNamespace() + ")";
            if (AdvancedEntityScreen.this.font.width(label) > this.getContentWidth() - 6) {
                label = AdvancedEntityScreen.this.font.plainSubstrByWidth(label, this.getContentWidth() - 10) + "..";
            }
            graphics.text(AdvancedEntityScreen.this.font, label, x + 3, y + 4, color, false);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // The click is consumed. Both the list highlight and the form follow the clicked type,
            // and any unsaved form edits for the previous type are discarded.
            listWidget.setSelected(this);
            selectEntity(this.type);
            return true;
        }

        @Override
        public Component getNarration() {
            // Narration reads only the translated name, without the namespace suffix shown in the
            // row.
            return Component.literal(displayName);
        }
    }
}
