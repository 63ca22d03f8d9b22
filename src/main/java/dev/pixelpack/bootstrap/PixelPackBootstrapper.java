/*
 * Copies files embedded on the classpath into the game and config directories, driven by a JSON
 * manifest and a state file kept between launches. runEarly reads the manifest and loads the state
 * from the config directory. It then decides for each config entry whether to overwrite it,
 * extracts resource and shader packs on the client, and merges options.txt once. Finally it
 * records the manifest version and saves the state. Comparing the saved version with the manifest
 * version drives the overwrite rules. Pre-existing files are copied to a backup folder before
 * being replaced, and failures are logged rather than thrown.
 */
package dev.pixelpack.bootstrap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs early in game launch to stage bootstrap configs, resource packs,
 * shader packs and client options from an embedded manifest.
 */
public final class PixelPackBootstrapper {

    private static final Logger LOGGER = LoggerFactory.getLogger("PixelPackBootstrap");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Makes only the first runEarly call in the JVM do any work; later calls return at once,
     * whatever phase they pass.
     */
    private static final AtomicBoolean EXECUTED = new AtomicBoolean(false);

    /**
     * The leading slash makes the lookup start at the classpath root instead of this class's
     * package.
     */
    private static final String MANIFEST_RESOURCE = "/bootstrap/manifest.json";
    private static final String STATE_FILENAME = ".pixelpack-bootstrap.json";
    private static final String BACKUP_DIRNAME = ".pixelpack-pre-install-backup";

    /**
     * source is a classpath resource path, with or without a leading slash; target is relative to
     * the destination directory the caller resolves it against.
     */
    public static final class FileEntry {
        public String source;
        public String target;
    }

    /**
     * Gson keeps these initializer values for keys the manifest JSON omits, because the class has
     * an implicit no-arg constructor.
     */
    public static final class BootstrapManifest {
        public String packName = "PixelPack";
        public String packVersion = "0.0.0";
        public List<FileEntry> sharedConfigs = new ArrayList<>();
        public List<FileEntry> clientConfigs = new ArrayList<>();
        public List<FileEntry> serverConfigs = new ArrayList<>();
        public List<FileEntry> resourcePacks = new ArrayList<>();
        public List<FileEntry> shaderPacks = new ArrayList<>();
        public List<String> enabledResourcePackNames = new ArrayList<>();
        public String optionsSource = "bootstrap/options.txt";
        public Map<String, String> optionsDefaults = new LinkedHashMap<>();
    }

    /**
     * managedConfigs holds config target names as written in the manifest, while managedAssets
     * holds paths prefixed with resourcepacks/ or shaderpacks/.
     */
    public static final class BootstrapState {
        public String appliedVersion;
        public boolean appliedOptions;
        public Set<String> managedConfigs = new LinkedHashSet<>();
        public Set<String> managedAssets = new LinkedHashSet<>();
    }

    public static void runEarly(String phase) {
        if (!EXECUTED.compareAndSet(false, true)) return;

        try {
            BootstrapManifest manifest = loadManifest();
            // A null manifest means it is absent or unreadable; in that case no state file is
            // written or changed.
            if (manifest == null) {
                LOGGER.debug("[PixelPackBootstrap] No embedded {} found (phase={}); skipping.", MANIFEST_RESOURCE, phase);
                return;
            }

            Path gameDir = FMLPaths.GAMEDIR.get();
            Path configDir = FMLPaths.CONFIGDIR.get();
            // Setting the system property pixelpack.bootstrap.forceClient to true sends a
            // dedicated server through the client branch as well.
            boolean isClient = FMLEnvironment.getDist().isClient() || Boolean.getBoolean("pixelpack.bootstrap.forceClient");

            Files.createDirectories(configDir);
            Path statePath = configDir.resolve(STATE_FILENAME);
            BootstrapState state = loadState(statePath);

            boolean firstInstall = state.appliedVersion == null || state.appliedVersion.isBlank();
            // versionChanged is always true on first install. For example, a saved version of
            // 1.0.0 and a manifest version of 1.1.0 give firstInstall false and versionChanged
            // true.
            boolean versionChanged = firstInstall || !manifest.packVersion.equals(state.appliedVersion);

            int configsWritten = 0;
            int assetsWritten = 0;
            boolean optionsUpdated = false;

            // Shared configs come first, followed by the entries for this side; a target listed in
            // both lists is processed twice.
            List<FileEntry> configsToApply = new ArrayList<>(manifest.sharedConfigs);
            configsToApply.addAll(isClient ? manifest.clientConfigs : manifest.serverConfigs);

            Path backupRoot = configDir.resolve(BACKUP_DIRNAME);

            for (FileEntry entry : configsToApply) {
                Path target = configDir.resolve(entry.target);
                boolean isBcc = "bcc-common.json".equals(entry.target);
                boolean alreadyManaged = state.managedConfigs.contains(entry.target);
                boolean exists = Files.exists(target);

                // On first install every config is written. bcc-common.json is rewritten on every
                // version change, even if it exists. Other configs are rewritten on a version
                // change only if not yet managed, and otherwise only recreated when missing. For
                // example, a managed file that exists after a 1.0 to 1.1 update is left alone.
                boolean shouldWrite;
                if (firstInstall) {
                    shouldWrite = true;
                } else if (isBcc && versionChanged) {
                    shouldWrite = true;
                } else if (versionChanged && !alreadyManaged) {
                    shouldWrite = true;
                } else {
                    shouldWrite = !exists;
                }

                if (shouldWrite) {
                    // Backups are taken only on first install, and backupFile never replaces an
                    // existing backup, so the earliest copy survives.
                    if (exists && firstInstall) {
                        backupFile(target, backupRoot.resolve("config").resolve(entry.target));
                    }
                    if (copyResourceToFile(entry.source, target)) {
                        configsWritten++;
                    }
                }

                // The target is recorded even when the write was skipped or failed, so on later
                // version changes it is only recreated if missing.
                state.managedConfigs.add(entry.target);
            }

            if (isClient) {
                Path rpDir = gameDir.resolve("resourcepacks");
                for (FileEntry rp : manifest.resourcePacks) {
                    Path target = rpDir.resolve(rp.target);
                    // Existing pack files are never overwritten, even on a version change.
                    if (!Files.exists(target) && copyResourceToFile(rp.source, target)) assetsWritten++;
                    state.managedAssets.add("resourcepacks/" + rp.target);
                }

                Path spDir = gameDir.resolve("shaderpacks");
                for (FileEntry sp : manifest.shaderPacks) {
                    Path target = spDir.resolve(sp.target);
                    if (!Files.exists(target) && copyResourceToFile(sp.source, target)) assetsWritten++;
                    state.managedAssets.add("shaderpacks/" + sp.target);
                }

                // The options merge runs once for the life of the state file; appliedOptions
                // becomes true even when applyOptionsTxt returns false.
                if (!state.appliedOptions) {
                    optionsUpdated = applyOptionsTxt(gameDir, backupRoot, manifest);
                    state.appliedOptions = true;
                }
            }

            // If anything above throws, this is skipped and the state stays unsaved, so the next
            // launch repeats the same decisions.
            state.appliedVersion = manifest.packVersion;
            saveState(statePath, state);

            if (configsWritten > 0 || assetsWritten > 0 || optionsUpdated) {
                LOGGER.info("[PixelPackBootstrap] Bootstrapped {} v{} (phase={}, side={}): {} configs, {} resource/shader packs, options.txt={}",
                        manifest.packName, manifest.packVersion, phase,
                        isClient ? "CLIENT" : "SERVER",
                        configsWritten, assetsWritten,
                        optionsUpdated ? "applied" : "unchanged");
            } else {
                LOGGER.info("[PixelPackBootstrap] {} v{} already configured (phase={}, side={}); preserving user settings.",
                        manifest.packName, manifest.packVersion, phase,
                        isClient ? "CLIENT" : "SERVER");
            }
        } catch (Throwable t) {
            LOGGER.error("[PixelPackBootstrap] Unexpected error during bootstrap (continuing game launch safely)", t);
        }
    }

    private static boolean applyOptionsTxt(Path gameDir, Path backupRoot, BootstrapManifest m) throws IOException {
        Path optionsPath = gameDir.resolve("options.txt");
        // When no options.txt exists, the bundled file is copied whole; optionsDefaults and
        // enabledResourcePackNames are not merged in that case.
        if (!Files.exists(optionsPath)) {
            return copyResourceToFile(m.optionsSource, optionsPath);
        }

        backupFile(optionsPath, backupRoot.resolve("options.txt"));

        List<String> existingLines = Files.readAllLines(optionsPath, StandardCharsets.UTF_8);
        Map<String, String> merged = new LinkedHashMap<>();

        // Each line is split at its first colon. Lines with no colon, or with a colon at position
        // 0, are dropped from the rewritten file. A repeated key keeps its first position but
        // takes its last value.
        for (String line : existingLines) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                merged.put(line.substring(0, colon), line.substring(colon + 1));
            }
        }

        // Manifest defaults override user values; keys the user lacks are appended at the end.
        for (Map.Entry<String, String> def : m.optionsDefaults.entrySet()) {
            merged.put(def.getKey(), def.getValue());
        }

        // The order is vanilla and mod_resources first, then the existing entries, then the
        // manifest packs with a file/ prefix, with duplicates keeping their first position. For
        // example, an existing list of vanilla and file/A.zip plus an enabled B.zip gives vanilla,
        // mod_resources, file/A.zip, file/B.zip.
        Set<String> packOrder = new LinkedHashSet<>();
        packOrder.add("vanilla");
        packOrder.add("mod_resources");

        // Because defaults were merged first, a resourcePacks default from the manifest is what
        // gets parsed here.
        String existingRp = merged.get("resourcePacks");
        if (existingRp != null && !existingRp.isBlank()) {
            try {
                JsonElement el = JsonParser.parseString(existingRp);
                if (el.isJsonArray()) {
                    for (JsonElement item : el.getAsJsonArray()) {
                        if (item.isJsonPrimitive()) packOrder.add(item.getAsString());
                    }
                }
            } catch (Exception ignored) {}
        }

        for (String rpName : m.enabledResourcePackNames) {
            packOrder.add("file/" + rpName);
        }

        JsonArray rpJson = new JsonArray();
        for (String p : packOrder) rpJson.add(p);
        merged.put("resourcePacks", rpJson.toString());

        // The whole file is regenerated from the map as key:value lines, so original spacing and
        // dropped lines are lost.
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> e : merged.entrySet()) {
            out.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        }
        Files.writeString(optionsPath, out.toString(), StandardCharsets.UTF_8);
        return true;
    }

    private static BootstrapManifest loadManifest() {
        try (InputStream in = PixelPackBootstrapper.class.getResourceAsStream(MANIFEST_RESOURCE)) {
            if (in == null) return null;
            // Gson returns null for an empty resource, which runEarly treats like a missing
            // manifest.
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), BootstrapManifest.class);
        } catch (Exception e) {
            LOGGER.error("[PixelPackBootstrap] Failed reading {}", MANIFEST_RESOURCE, e);
            return null;
        }
    }

    /**
     * Returns a fresh state when the file is missing, unparseable or the JSON null. Null sets are
     * replaced so callers can add to them without checks.
     */
    private static BootstrapState loadState(Path path) {
        if (Files.isRegularFile(path)) {
            try {
                BootstrapState loaded = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), BootstrapState.class);
                if (loaded != null) {
                    if (loaded.managedConfigs == null) loaded.managedConfigs = new LinkedHashSet<>();
                    if (loaded.managedAssets == null) loaded.managedAssets = new LinkedHashSet<>();
                    return loaded;
                }
            } catch (Exception e) {
                LOGGER.warn("[PixelPackBootstrap] Could not parse {}, starting fresh: {}", path, e.getMessage());
            }
        }
        return new BootstrapState();
    }

    /**
     * A failed write is only logged; if no earlier state file exists, the next launch counts as a
     * first install again.
     */
    private static void saveState(Path path, BootstrapState state) {
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(state) + "\n", StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("[PixelPackBootstrap] Failed writing state file {}: {}", path, e.getMessage());
        }
    }

    /**
     * Only regular files are backed up. An existing backup destination is never replaced, and
     * failures are logged, not thrown.
     */
    private static void backupFile(Path source, Path backupDest) {
        try {
            if (Files.isRegularFile(source) && !Files.exists(backupDest)) {
                Files.createDirectories(backupDest.getParent());
                Files.copy(source, backupDest, StandardCopyOption.COPY_ATTRIBUTES);
            }
        } catch (IOException e) {
            LOGGER.warn("[PixelPackBootstrap] Could not back up {} -> {}: {}", source, backupDest, e.getMessage());
        }
    }

    private static boolean copyResourceToFile(String resourcePath, Path target) {
        // A leading slash is added so the resource resolves from the classpath root, for example
        // bootstrap/options.txt becomes /bootstrap/options.txt.
        String normalized = resourcePath.startsWith("/") ? resourcePath : "/" + resourcePath;
        try (InputStream in = PixelPackBootstrapper.class.getResourceAsStream(normalized)) {
            if (in == null) {
                LOGGER.warn("[PixelPackBootstrap] Embedded resource missing: {}", normalized);
                return false;
            }
            // getParent is null for a single-component relative path, which has no directory to
            // create.
            if (target.getParent() != null) Files.createDirectories(target.getParent());
            // Any existing target is replaced; the callers decide beforehand whether overwriting
            // is allowed.
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            LOGGER.warn("[PixelPackBootstrap] Failed extracting {} -> {}: {}", normalized, target, e.getMessage());
            return false;
        }
    }

    private PixelPackBootstrapper() {}
}
