/*
 * Immutable description of one HUD skin, built by SkinManager from a skin.json with defaults for
 * missing fields; each nested record holds the placement numbers for one HUD element and
 * TextureSet names the images to draw.
 */
package dev.pixelpack.damageindicators.client.skin;

import net.minecraft.resources.Identifier;

/**
 * Full skin specification for the Damage Indicators HUD.
 */
public record HudSkin(
        String id,
        String displayName,
        String author,
        boolean showPortrait,
        int totalWidth,
        int totalHeight,
        PortraitSpec portrait,
        NameplateSpec nameplate,
        HealthBarSpec healthBar,
        MobTypeSpec mobType,
        PotionBoxSpec potionBox,
        TextureSet textures
) {
    public record PortraitSpec(int x, int y, int width, int height, int padding) {
    }

    public record NameplateSpec(int x, int y, int width, int height, int textColorRgb) {
    }

    public record HealthBarSpec(int x, int y, int width, int height, int fillInsetX, int fillInsetY, int textColorRgb) {
    }

    public record MobTypeSpec(int x, int y, int width, int height, int iconInset) {
    }

    public record PotionBoxSpec(int x, int y, int sideWidth, int slotWidth, int height, int timerColorRgb) {
    }

    /**
     * Built-in skins point every slot at bundled textures; custom skins use a registered dynamic
     * texture for each file present and the classic_gold texture for each one missing.
     */
    public record TextureSet(
            Identifier background,
            Identifier nameplate,
            Identifier healthFrame,
            Identifier health,
            Identifier damage,
            Identifier badgeFrame,
            Identifier typeIcons,
            Identifier potionLeft,
            Identifier potionCenter,
            Identifier potionRight
    ) {
    }
}
