/*
 * Keeps per-entity-type portrait tweaks in a sorted map keyed by registry id text, loaded lazily
 * from a JSON file. A lookup returns the stored override, or a freshly built default when there is
 * none. setProfile stores a copy only when the profile differs from that default and removes the
 * key otherwise, and every change rewrites the whole file. Unlike the client settings, a missing
 * or unreadable file is not rewritten on load and starts with an empty map; an unreadable one is
 * first copied to a .bak file beside it.
 */
package dev.pixelpack.damageindicators.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import dev.pixelpack.damageindicators.DamageIndicatorsMod;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Per-entity portrait overrides persisted as a single JSON file. Keyed by the
 * entity type's registry id ("namespace:path"). Only profiles that differ from
 * the built-in defaults ({@link #defaultProfileFor}) are kept in the file.
 */
public final class EntityProfileConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The TypeToken keeps the generic key and value types that erasure would lose, so Gson builds
     * Profile objects. Asking for a TreeMap keeps the entries sorted by id in memory and in the
     * written JSON.
     */
    private static final Type MAP_TYPE = new TypeToken<TreeMap<String, Profile>>() {}.getType();

    /** Mutable per-entity render override. Stored verbatim in the JSON file. */
    @SuppressWarnings("CanBeFinal")
    public static final class Profile {
        /** Multiplier applied to the mob's portrait scale. 1.0 = no change. */
        public float scaleMultiplier = 1.0f;
        /** Horizontal offset in the portrait. */
        public float offsetX = 0.0f;
        /** Vertical offset in the portrait. */
        public float offsetY = 0.0f;
        /** Extra scale applied to baby mobs. */
        public float babyScaleMultiplier = 1.35f;
        /** Append a baby marker to the displayed name of baby mobs. */
        public boolean appendBabyName = true;
        /** Display name override for this entity portrait; blank = use entity name. */
        public String nameOverride = "";
        /** Skip this entity entirely — no portrait is shown for it. */
        public boolean ignoreMob = false;

        /** Returns an independent copy so callers can mutate without aliasing the stored entry. */
        public Profile copy() {
            // Every field is copied by value. A null nameOverride becomes "" so that the copy
            // always compares cleanly against the defaults.
            Profile p = new Profile();
            p.scaleMultiplier = scaleMultiplier;
            p.offsetX = offsetX;
            p.offsetY = offsetY;
            p.babyScaleMultiplier = babyScaleMultiplier;
            p.appendBabyName = appendBabyName;
            p.nameOverride = nameOverride != null ? nameOverride : "";
            p.ignoreMob = ignoreMob;
            return p;
        }

        /** True when this profile matches the built-in default for the entity id (nothing to persist). */
        public boolean isDefaultFor(Identifier entityId) {
            Profile def = defaultProfileFor(entityId);
            // Floats match within 0.001, so 0.85 and 0.8504 count as equal. A null nameOverride is
            // compared as "".
            return Math.abs(scaleMultiplier - def.scaleMultiplier) < 1e-3f
                    && Math.abs(offsetX - def.offsetX) < 1e-3f
                    && Math.abs(offsetY - def.offsetY) < 1e-3f
                    && Math.abs(babyScaleMultiplier - def.babyScaleMultiplier) < 1e-3f
                    && appendBabyName == def.appendBabyName
                    && (nameOverride != null ? nameOverride : "").equals(def.nameOverride)
                    && ignoreMob == def.ignoreMob;
        }
    }

    /**
     * Shared by every accessor and reached only through getMap(). getProfile hands out the stored
     * object itself, so changing it edits the in-memory entry without saving.
     */
    private static Map<String, Profile> overrides;

    public static Path configPath() {
        return FMLPaths.CONFIGDIR.get().resolve("damageindicators-entities.json");
    }

    // ---- lifecycle ----

    private static synchronized Map<String, Profile> getMap() {
        // Lazy load under the class lock, so concurrent first callers all receive one map.
        if (overrides == null) {
            overrides = load();
        }
        return overrides;
    }

    /** Discards the in-memory map and re-reads the file. */
    public static synchronized void reload() {
        // Any in-memory changes that were never saved are discarded.
        overrides = load();
    }

    private static Map<String, Profile> load() {
        Path path = configPath();
        if (Files.exists(path)) {
            try {
                String json = Files.readString(path, StandardCharsets.UTF_8);
                // fromJson returns null for an empty document, and that case falls through to the
                // empty map below.
                Map<String, Profile> parsed = GSON.fromJson(json, MAP_TYPE);
                if (parsed != null) {
                    return parsed;
                }
            } catch (Exception e) {
                DamageIndicatorsMod.LOGGER.warn("Failed to read {}, keeping a copy as .bak: {}",
                        path, e.getMessage());
                // The next save() rewrites the file from the empty map, so the stored overrides
                // are kept beside it for the user to recover.
                DIClientConfig.backUp(path);
            }
        }
        // A new map is returned without writing a file. The file first appears on the first
        // save().
        return new TreeMap<>();
    }

    // ---- renderer API ----

    /** Returns the (possibly user-overridden) profile for an entity — never null. */
    public static Profile getProfile(EntityType<?> type) {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return getProfile(id);
    }

    public static Profile getProfile(Identifier entityId) {
        // An override replaces the default as a whole and is not merged field by field. Gson fills
        // keys missing from a file entry with the generic Profile defaults. A ghast entry with no
        // scaleMultiplier key therefore gets 1.0, not 0.85.
        Profile custom = getMap().get(entityId.toString());
        if (custom != null) {
            return custom;
        }
        return defaultProfileFor(entityId);
    }

    /**
     * Built-in profiles shipped with the mod for mobs that render awkwardly
     * inside the portrait window.
     */
    public static Profile defaultProfileFor(Identifier entityId) {
        // A new object is built on every call, so callers may change the result without affecting
        // later lookups.
        Profile p = new Profile();
        switch (entityId.toString()) {
            case "minecraft:ghast" -> {
                p.scaleMultiplier = 0.85f;
                p.offsetY = -4.0f;
            }
            case "minecraft:ender_dragon" -> {
                p.scaleMultiplier = 0.72f;
                p.offsetY = 3.0f;
            }
            case "minecraft:wither" -> {
                p.scaleMultiplier = 0.92f;
                p.offsetY = 2.0f;
            }
            case "minecraft:squid", "minecraft:glow_squid" -> {
                p.scaleMultiplier = 0.90f;
                p.offsetY = -5.0f;
            }
            // Armor stands are skipped by default. A user profile with ignoreMob false differs
            // from this default, so it gets stored.
            case "minecraft:armor_stand" -> p.ignoreMob = true;
            default -> { /* defaults stand */ }
        }
        return p;
    }

    // ---- mutation API ----

    /** Stores a copy of the profile, or drops the entry when it matches the built-in default, then saves. */
    public static synchronized void setProfile(Identifier entityId, Profile profile) {
        // For example, a ghast profile with scale 0.85, offsetY -4 and the other fields at their
        // base values matches the default, so its key is removed. The same values for a zombie
        // differ from the zombie's default, so they are stored.
        if (profile.isDefaultFor(entityId)) {
            getMap().remove(entityId.toString());
        } else {
            getMap().put(entityId.toString(), profile.copy());
        }
        // The whole file is rewritten after every single change.
        save();
    }

    /** Removes any per-entity override, restoring the built-in default profile. */
    public static synchronized void resetProfile(Identifier entityId) {
        getMap().remove(entityId.toString());
        save();
    }

    /** Writes all current overrides to disk. */
    public static synchronized void save() {
        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            // Calling getMap() here re-enters the lock this method already holds, which Java
            // allows. It also loads the map first if nothing has been read yet.
            Files.writeString(path, GSON.toJson(getMap()) + "\n", StandardCharsets.UTF_8);
        } catch (IOException e) {
            DamageIndicatorsMod.LOGGER.error("Failed to save {}", path, e);
        }
    }

    private EntityProfileConfig() {}
}
