/*
 * Keeps the client's display settings in one lazily created shared instance, backed by a
 * pretty-printed JSON file in the loader's config directory. get() loads the instance once and
 * reload() replaces it. load() parses the file with Gson and clamps the result through sanitize().
 * A missing file, an unreadable file or a document that parses to null is replaced on disk by
 * fresh defaults, after an unreadable one is copied to a .bak file. save() clamps before writing,
 * so out-of-range values are corrected in memory as well as on disk. The two static helpers
 * convert colours to and from six-digit hex text.
 */
package dev.pixelpack.damageindicators.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.pixelpack.damageindicators.DamageIndicatorsMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Client-side GUI settings stored as a single JSON file in the config directory.
 * Values are clamped by {@link #sanitize()} on load and before every {@link #save()}.
 */
@SuppressWarnings("CanBeFinal")
public final class DIClientConfig {
    /**
     * Shared by load() and save(); pretty printing writes one field per line, so the file stays
     * readable when edited by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Written only inside the synchronized get() and reload(). It stays null until the first of
     * those calls.
     */
    private static DIClientConfig INSTANCE;

    // ---- toggles ----
    /** Master switch for the floating target portrait window. */
    public boolean portraitEnabled = true;
    /** Show potion icons for the targeted mob. */
    public boolean potionEffectsEnabled = true;
    /** Show the owning mod name in the portrait. */
    public boolean showModName = true;
    /** Pin the portrait to the configured position. */
    public boolean lockMobPosition = true;
    /** Hide Minecraft's native boss bar while the portrait is showing. */
    public boolean suppressBossBar = false;
    /** Hide the window while the debug screen is shown. */
    public boolean debugHidesWindow = true;

    // ---- HUD geometry ----
    /** X position (in GUI pixels) of the window. */
    public int locX = 15;
    /** Y position (in GUI pixels) of the window. */
    public int locY = 15;
    /** Overall scale of the HUD window, 0.4 – 2.5. */
    public float guiScale = 1.0f;
    /** Maximum range, in blocks, at which a crosshair-targeted mob is shown, 4 – 128. */
    public int mouseoverRange = 30;
    /** Ticks before a stale target portrait times out, -1 – 600. */
    public int portraitLifetimeTicks = 0;

    // ---- rendering ----
    /** Id of the selected indicator skin. */
    public String selectedSkin = "classic_gold";

    // ---- combat pop-offs ----
    /** Master switch for the floating damage/heal pop-off HUD. */
    public boolean popOffsEnabled = true;
    /** Show critical hits in pop-offs. */
    public boolean showCriticalHits = true;
    /** Draw a shadow under the pop-off text. */
    public boolean useDropShadows = true;
    /** Render pop-offs regardless of the current target. */
    public boolean alwaysRenderPopOffs = false;

    // ---- pop-off skin (colours + style) ----
    /** Colour for damage pop-offs. */
    public int damageColor = 0xFFAA00;
    /** Colour for health restore pop-offs. */
    public int healColor = 0x00FF00;
    /** Colour for critical hits. */
    public int criticalColor = 0xDD2222;
    /** Approximate pop-off text scale, 0.4 – 3.0. */
    public float popOffSize = 1.0f;
    /** Gravity applied to each pop-off. */
    public float popOffGravity = 0.042f;
    /** Fraction of vertical velocity retained after a bounce. */
    public float popOffBounce = 0.22f;
    /** Lifetime of each pop-off, in ticks, 6 – 120. */
    public int popOffLifespanTicks = 22;

    // ---- file location ----

    public static Path configPath() {
        // load() and save() both resolve the same fixed file name, so they always read and write
        // one file.
        return FMLPaths.CONFIGDIR.get().resolve("damageindicators-client.json");
    }

    // ---- lifecycle ----

    /** Returns the live config, loading it from disk on first access. */
    public static synchronized DIClientConfig get() {
        // The first caller pays for the disk read. Later callers get the same object, and all of
        // them see each other's edits.
        if (INSTANCE == null) {
            INSTANCE = load();
        }
        return INSTANCE;
    }

    /** Discards the in-memory instance and re-reads the file. */
    public static synchronized DIClientConfig reload() {
        // The old instance is replaced, not updated. References obtained earlier from get() keep
        // the old values, and edits made to them are lost unless they were saved first.
        INSTANCE = load();
        return INSTANCE;
    }

    private static DIClientConfig load() {
        Path path = configPath();
        if (Files.exists(path)) {
            try {
                String json = Files.readString(path, StandardCharsets.UTF_8);
                // Gson creates the object through the class's no-arg constructor and fills only
                // the keys present in the JSON. Missing keys therefore keep the initializer
                // defaults above. fromJson returns null for an empty document, and that case falls
                // through to the defaults below.
                DIClientConfig loaded = GSON.fromJson(json, DIClientConfig.class);
                if (loaded != null) {
                    loaded.sanitize();
                    return loaded;
                }
            } catch (Exception e) {
                // The catch covers both I/O failures and JSON syntax errors. Only the message is
                // logged, not the stack trace.
                DamageIndicatorsMod.LOGGER.warn("Failed to read {}, falling back to defaults: {}",
                        path, e.getMessage());
                // The file is copied to .bak first, so the user's settings survive the save below.
                backUp(path);
            }
        }
        // First run (or unreadable file): write out the defaults.
        DIClientConfig defaults = new DIClientConfig();
        // When the file exists but fails to parse, this save overwrites it with defaults. The
        // user's malformed edits are kept only in the .bak copy.
        defaults.save();
        return defaults;
    }

    /** Copies an unparseable config file to a .bak beside it before it gets rewritten. */
    static void backUp(Path path) {
        try {
            Files.copy(path, path.resolveSibling(path.getFileName() + ".bak"),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException copyFailure) {
            DamageIndicatorsMod.LOGGER.error("Failed to back up {}", path, copyFailure);
        }
    }

    /** Clamps every value into its supported range and repairs blank skin ids. */
    public void sanitize() {
        // Each line clamps a value to its range. For example, guiScale 3.0 becomes min(2.5, 3.0) =
        // 2.5, and 0.1 becomes max(0.4, 0.1) = 0.4. Values already inside the range pass through
        // unchanged.
        guiScale = Math.max(0.4f, Math.min(2.5f, guiScale));
        mouseoverRange = Math.max(4, Math.min(128, mouseoverRange));
        portraitLifetimeTicks = Math.max(-1, Math.min(600, portraitLifetimeTicks));
        popOffSize = Math.max(0.4f, Math.min(3.0f, popOffSize));
        popOffLifespanTicks = Math.max(6, Math.min(120, popOffLifespanTicks));
        // Masking clears the alpha and any higher bits, so 0xFF112233 becomes 0x112233. A negative
        // number read from JSON also ends up in 0 to 0xFFFFFF.
        damageColor &= 0xFFFFFF;
        healColor &= 0xFFFFFF;
        criticalColor &= 0xFFFFFF;
        // A JSON null or a whitespace-only id falls back to the default skin id, so readers never
        // get a null skin.
        if (selectedSkin == null || selectedSkin.isBlank()) {
            selectedSkin = "classic_gold";
        }
    }

    /** Sanitizes and writes the current values to disk. */
    public void save() {
        // sanitize() changes this object, so saving also corrects the live values that the caller
        // keeps using.
        sanitize();
        Path path = configPath();
        try {
            // Creates the config directory on a first run where it does not exist yet; otherwise
            // this does nothing.
            Files.createDirectories(path.getParent());
            // If the write fails, the error is logged and not thrown. The in-memory values stay
            // valid but are not persisted.
            Files.writeString(path, GSON.toJson(this) + "\n", StandardCharsets.UTF_8);
        } catch (IOException e) {
            DamageIndicatorsMod.LOGGER.error("Failed to save {}", path, e);
        }
    }

    // ---- colour helpers ----

    /** Formats a 0xRRGGBB colour as a six-digit hex string. */
    public static String toHex6(int rgb) {
        // Pads to six upper-case digits: 0x00FF00 gives "00FF00", and masking drops any alpha
        // bits, so 0xFFFFAA00 gives "FFAA00".
        return String.format("%06X", rgb & 0xFFFFFF);
    }

    /** Parses "RRGGBB" or "#RRGGBB". Returns {@code null} if the string is not valid hex. */
    public static Integer parseHex6(String raw) {
        if (raw == null) return null;
        String clean = raw.trim();
        // Surrounding spaces are trimmed and one leading '#' is removed, so " #ffaa00 " becomes
        // "ffaa00", which parses to 0xFFAA00.
        if (clean.startsWith("#")) clean = clean.substring(1);
        // Only exactly six characters are accepted. "FFF" returns null rather than being expanded.
        if (clean.length() != 6) return null;
        try {
            // Characters that are not hex digits, such as "GGGGGG", throw NumberFormatException,
            // and the catch turns that into null.
            return Integer.parseInt(clean, 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
