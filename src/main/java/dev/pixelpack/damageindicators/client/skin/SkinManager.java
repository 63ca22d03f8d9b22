/*
 * Builds the registry of HUD skins and picks the one to use. reload rebuilds it from scratch: it
 * releases previously registered custom textures, parses the bundled skins listed in
 * BUILTIN_SKINS, then scans each subfolder of the config skins directory for a skin.json and
 * registers its PNGs as dynamic textures. parseSkin turns any skin.json into a HudSkin, filling
 * every missing field with a default so partial files still load. Public accessors are
 * synchronized and call reload lazily on first use, and getActiveSkin resolves the configured
 * selection with fallbacks.
 */
package dev.pixelpack.damageindicators.client.skin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;

import dev.pixelpack.damageindicators.DamageIndicatorsMod;
import dev.pixelpack.damageindicators.config.DIClientConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Loads built-in + user skins and exposes the active selection.
 */
public final class SkinManager {
    private static final Gson GSON = new Gson();
    /**
     * Loaded in this order, which also sets their order in getAllSkins; classic_gold doubles as
     * the fallback skin and as the texture source for custom skins.
     */
    private static final List<String> BUILTIN_SKINS = List.of(
            "classic_gold",
            "minimal",
            "rpg_ornate"
    );

    /**
     * Insertion-ordered, so built-ins come first, then custom folders in sorted path order; a
     * later skin with an existing id replaces the earlier one but keeps its original position.
     */
    private static final Map<String, HudSkin> SKINS = new LinkedHashMap<>();
    /**
     * Identifiers registered with the texture manager by the last reload, kept so the next reload
     * can release them.
     */
    private static final List<Identifier> DYNAMIC_TEXTURES = new ArrayList<>();
    /**
     * Set only at the end of reload; until then the accessors trigger a reload.
     */
    private static boolean initialized = false;

    public static synchronized void reload() {
        // Releasing before clearing the map keeps textures from the previous load from staying
        // registered in the texture manager.
        releaseDynamicTextures();
        SKINS.clear();

        for (String id : BUILTIN_SKINS) {
            HudSkin skin = loadBuiltinSkin(id);
            if (skin != null) {
                SKINS.put(skin.id(), skin);
            }
        }

        Path customDir = customSkinsDir();
        try {
            // Created on every reload so the folder exists for users; an IO failure here or while
            // listing is only logged and leaves the built-ins loaded.
            Files.createDirectories(customDir);
            try (Stream<Path> dirs = Files.list(customDir)) {
                // Only folders holding a regular skin.json count, so stray files and empty folders
                // are ignored; sorting makes the load order and any id clash repeatable.
                dirs.filter(Files::isDirectory)
                        .sorted()
                        .forEach(dir -> {
                            Path meta = dir.resolve("skin.json");
                            if (Files.isRegularFile(meta)) {
                                HudSkin custom = loadCustomSkin(dir, meta);
                                if (custom != null) {
                                    SKINS.put(custom.id(), custom);
                                }
                            }
                        });
            }
        } catch (IOException e) {
            DamageIndicatorsMod.LOGGER.warn("Failed scanning custom skins directory {}: {}", customDir, e.getMessage());
        }

        initialized = true;
        DamageIndicatorsMod.LOGGER.info("Loaded {} Damage Indicators skins: {}", SKINS.size(), SKINS.keySet());
    }

    public static Path customSkinsDir() {
        return FMLPaths.CONFIGDIR.get().resolve("damageindicators").resolve("skins");
    }

    public static synchronized HudSkin getActiveSkin() {
        if (!initialized) {
            reload();
        }
        // Lookup order is the selected id, then classic_gold, then whichever skin was loaded
        // first.
        String selected = DIClientConfig.get().selectedSkin;
        HudSkin skin = SKINS.get(selected);
        if (skin != null) {
            return skin;
        }
        HudSkin fallback = SKINS.get("classic_gold");
        if (fallback != null) {
            return fallback;
        }
        return SKINS.values().iterator().next();
    }

    public static synchronized List<HudSkin> getAllSkins() {
        if (!initialized) {
            reload();
        }
        // Returns a copy, so a later reload does not change a list a caller already holds.
        return Collections.unmodifiableList(new ArrayList<>(SKINS.values()));
    }

    private static HudSkin loadBuiltinSkin(String id) {
        // Absolute classpath path under the mod's assets, e.g.
        // /assets/damageindicators/skins/minimal/skin.json.
        String resourcePath = "/assets/damageindicators/skins/" + id + "/skin.json";
        try (InputStream in = SkinManager.class.getResourceAsStream(resourcePath)) {
            if (in == null) {
                DamageIndicatorsMod.LOGGER.error("Missing built-in skin metadata: {}", resourcePath);
                return null;
            }
            JsonObject root = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            // Built-in textures are plain resource identifiers under textures/skins/<id>/, so
            // nothing is registered dynamically for them.
            String prefix = "textures/skins/" + id + "/";
            HudSkin.TextureSet textures = new HudSkin.TextureSet(
                    DamageIndicatorsMod.id(prefix + "background.png"),
                    DamageIndicatorsMod.id(prefix + "nameplate.png"),
                    DamageIndicatorsMod.id(prefix + "health_frame.png"),
                    DamageIndicatorsMod.id(prefix + "health.png"),
                    DamageIndicatorsMod.id(prefix + "damage.png"),
                    DamageIndicatorsMod.id(prefix + "badge_frame.png"),
                    DamageIndicatorsMod.id(prefix + "type_icons.png"),
                    DamageIndicatorsMod.id(prefix + "potion_left.png"),
                    DamageIndicatorsMod.id(prefix + "potion_center.png"),
                    DamageIndicatorsMod.id(prefix + "potion_right.png")
            );
            // Any exception, including malformed JSON or a wrongly typed field, is caught below
            // and the skin is skipped with an error log.
            return parseSkin(id, root, textures);
        } catch (Exception e) {
            DamageIndicatorsMod.LOGGER.error("Failed loading built-in skin '{}'", id, e);
            return null;
        }
    }

    private static HudSkin loadCustomSkin(Path dir, Path metaFile) {
        try {
            // The folder name is lowercased and every character outside a-z, 0-9, underscore and
            // hyphen becomes an underscore; a folder named "My Skin!" yields key "my_skin_" and id
            // "custom_my_skin_".
            String folderKey = dir.getFileName().toString().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_\\-]", "_");
            String id = "custom_" + folderKey;
            JsonObject root = GSON.fromJson(Files.readString(metaFile, StandardCharsets.UTF_8), JsonObject.class);
            // Each PNG a custom skin lacks falls back to the matching classic_gold built-in
            // texture.
            String fallbackPrefix = "textures/skins/classic_gold/";

            HudSkin.TextureSet textures = new HudSkin.TextureSet(
                    registerCustomTexture(id, dir, "background.png", DamageIndicatorsMod.id(fallbackPrefix + "background.png")),
                    registerCustomTexture(id, dir, "nameplate.png", DamageIndicatorsMod.id(fallbackPrefix + "nameplate.png")),
                    registerCustomTexture(id, dir, "health_frame.png", DamageIndicatorsMod.id(fallbackPrefix + "health_frame.png")),
                    registerCustomTexture(id, dir, "health.png", DamageIndicatorsMod.id(fallbackPrefix + "health.png")),
                    registerCustomTexture(id, dir, "damage.png", DamageIndicatorsMod.id(fallbackPrefix + "damage.png")),
                    registerCustomTexture(id, dir, "badge_frame.png", DamageIndicatorsMod.id(fallbackPrefix + "badge_frame.png")),
                    registerCustomTexture(id, dir, "type_icons.png", DamageIndicatorsMod.id(fallbackPrefix + "type_icons.png")),
                    registerCustomTexture(id, dir, "potion_left.png", DamageIndicatorsMod.id(fallbackPrefix + "potion_left.png")),
                    registerCustomTexture(id, dir, "potion_center.png", DamageIndicatorsMod.id(fallbackPrefix + "potion_center.png")),
                    registerCustomTexture(id, dir, "potion_right.png", DamageIndicatorsMod.id(fallbackPrefix + "potion_right.png"))
            );
            // The id is only a default: an "id" field in skin.json overrides it and can replace a
            // built-in skin with the same id.
            return parseSkin(id, root, textures);
        } catch (Exception e) {
            // A failure skips only this folder; the rest of the scan continues.
            DamageIndicatorsMod.LOGGER.warn("Skipping invalid custom skin in {}: {}", dir, e.getMessage());
            return null;
        }
    }

    /**
     * Returns the identifier to draw with: a newly registered dynamic texture when the file loads,
     * otherwise the given fallback.
     */
    private static Identifier registerCustomTexture(String skinId, Path dir, String fileName, Identifier fallback) {
        Path png = dir.resolve(fileName);
        if (!Files.isRegularFile(png)) {
            return fallback;
        }
        Minecraft mc = Minecraft.getInstance();
        // Without a running client or texture manager nothing can be registered, so the fallback
        // is used.
        if (mc == null || mc.getTextureManager() == null) {
            return fallback;
        }
        try (InputStream in = Files.newInputStream(png)) {
            NativeImage image = NativeImage.read(in);
            // Namespaced by skin id and file name, e.g. dynamic/skin/custom_foo/health.png, so
            // different skins and files get separate identifiers.
            Identifier texId = DamageIndicatorsMod.id("dynamic/skin/" + skinId + "/" + fileName);
            DynamicTexture dynamic = new DynamicTexture(() -> texId.toString(), image);
            mc.getTextureManager().register(texId, dynamic);
            // Recorded so the next reload releases it.
            DYNAMIC_TEXTURES.add(texId);
            return texId;
        } catch (Exception e) {
            DamageIndicatorsMod.LOGGER.warn("Could not load custom skin texture {}: {}", png, e.getMessage());
            return fallback;
        }
    }

    private static void releaseDynamicTextures() {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.getTextureManager() != null) {
            TextureManager tm = mc.getTextureManager();
            for (Identifier id : DYNAMIC_TEXTURES) {
                tm.release(id);
            }
        }
        // Cleared even when no texture manager was available to release through.
        DYNAMIC_TEXTURES.clear();
    }

    /**
     * Every section and field is optional; absent values take the defaults shown, starting from a
     * total size of 176 by 64.
     */
    private static HudSkin parseSkin(String defaultId, JsonObject root, HudSkin.TextureSet textures) {
        String id = getString(root, "id", defaultId);
        String displayName = getString(root, "displayName", id);
        String author = getString(root, "author", "Unknown");
        boolean showPortrait = getBool(root, "showPortrait", true);
        int totalWidth = getInt(root, "totalWidth", 176);
        int totalHeight = getInt(root, "totalHeight", 64);

        // A missing or non-object section comes back as an empty object, so every field read from
        // it falls back to its default.
        JsonObject pObj = getObj(root, "portrait");
        HudSkin.PortraitSpec portrait = new HudSkin.PortraitSpec(
                getInt(pObj, "x", 8), getInt(pObj, "y", 2),
                getInt(pObj, "width", 50), getInt(pObj, "height", 50),
                getInt(pObj, "padding", 2)
        );

        JsonObject nObj = getObj(root, "nameplate");
        HudSkin.NameplateSpec nameplate = new HudSkin.NameplateSpec(
                getInt(nObj, "x", 60), getInt(nObj, "y", 2),
                getInt(nObj, "width", 114), getInt(nObj, "height", 15),
                parseColor(getString(nObj, "textColor", "FFFFFF"), 0xFFFFFF)
        );

        JsonObject hObj = getObj(root, "healthBar");
        HudSkin.HealthBarSpec healthBar = new HudSkin.HealthBarSpec(
                getInt(hObj, "x", 60), getInt(hObj, "y", 17),
                getInt(hObj, "width", 114), getInt(hObj, "height", 18),
                getInt(hObj, "fillInsetX", 3), getInt(hObj, "fillInsetY", 3),
                parseColor(getString(hObj, "textColor", "FFFFFF"), 0xFFFFFF)
        );

        JsonObject mObj = getObj(root, "mobType");
        HudSkin.MobTypeSpec mobType = new HudSkin.MobTypeSpec(
                getInt(mObj, "x", 0), getInt(mObj, "y", 40),
                getInt(mObj, "width", 18), getInt(mObj, "height", 18),
                getInt(mObj, "iconInset", 1)
        );

        JsonObject potObj = getObj(root, "potionBox");
        HudSkin.PotionBoxSpec potionBox = new HudSkin.PotionBoxSpec(
                getInt(potObj, "x", 60), getInt(potObj, "y", 36),
                getInt(potObj, "sideWidth", 4), getInt(potObj, "slotWidth", 20),
                getInt(potObj, "height", 22),
                parseColor(getString(potObj, "timerColor", "FFFF7F"), 0xFFFF7F)
        );

        return new HudSkin(id, displayName, author, showPortrait,
                totalWidth, totalHeight,
                portrait, nameplate, healthBar, mobType, potionBox,
                textures);
    }

    /**
     * Never returns null, which lets callers read fields from the result without checks.
     */
    private static JsonObject getObj(JsonObject parent, String key) {
        return parent != null && parent.has(key) && parent.get(key).isJsonObject()
                ? parent.getAsJsonObject(key)
                : new JsonObject();
    }

    /**
     * Only the key's presence is checked; a value of the wrong type makes the Gson getter throw,
     * which fails the whole skin in its loader.
     */
    private static String getString(JsonObject obj, String key, String def) {
        return obj != null && obj.has(key) ? obj.get(key).getAsString() : def;
    }

    private static int getInt(JsonObject obj, String key, int def) {
        return obj != null && obj.has(key) ? obj.get(key).getAsInt() : def;
    }

    private static boolean getBool(JsonObject obj, String key, boolean def) {
        return obj != null && obj.has(key) ? obj.get(key).getAsBoolean() : def;
    }

    /**
     * A null from parseHex6 is replaced by the default, so an unparsable textColor in nameplate
     * becomes 0xFFFFFF.
     */
    private static int parseColor(String hex, int def) {
        Integer parsed = DIClientConfig.parseHex6(hex);
        return parsed != null ? parsed : def;
    }

    private SkinManager() {
    }
}
