/*
 * Bootstrap staging (job 1) as a user meets it: every launch is a real start of the stand-in game in
 * a child JVM (runEarly works once per JVM) on a game folder and side, with the project classpath or
 * one with a test manifest first or without the manifest.
 */
package dev.pixelpack.bootstrap;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests share no state: each test gets its own empty dir, and every launch is a separate process,
 * so what a launch does depends only on the files the test puts under dir and on the classpath it
 * passes.
 */
class BootstrapStagingTest {
    static final String CP = System.getProperty("java.class.path");
    /**
     * Path of the state file, relative to the game folder. The checks below match its
     * appliedVersion text exactly, including the space after the colon, so they depend on how the
     * state writer formats the file.
     */
    static final String STATE = "config/.pixelpack-bootstrap.json";

    @TempDir
    Path dir;

    /** Starts the stand-in game and returns its output (the mods log to stderr). */
    static String launch(Path game, String side, String cp) throws Exception {
        // Runs the same java binary as the test. The game folder and side go in as system
        // properties that standin.StandInLauncher reads. Merging stderr into stdout puts the mods'
        // log lines in the returned text.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp,
                "-Dstandin.gameDir=" + game, "-Dstandin.side=" + side, "standin.StandInLauncher")
                .redirectErrorStream(true).start();
        // Reading the output to its end before waitFor keeps the child from blocking on a full
        // pipe. readAllBytes returns only once the child closes its output.
        String out = new String(p.getInputStream().readAllBytes(), UTF_8);
        // A nonzero exit fails the test with the child's whole output as the message, so a crash's
        // stack trace shows up in the failure.
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    static void assertCopied(String resource, Path target) throws Exception {
        // This reads the resource in the test JVM, from the first /bootstrap copy on the test
        // classpath. Those are the bytes the child is expected to have copied byte for byte.
        try (InputStream in = PixelPackBootstrapper.class.getResourceAsStream("/bootstrap/" + resource)) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(target), target.toString());
        }
    }

    @Test
    void clientFirstInstallStagesEverythingAndASecondLaunchKeepsTheEdit() throws Exception {
        // The first launch on an empty folder has no state file, so it does a full install.
        String log = launch(dir, "client", CP);
        assertTrue(log.contains("Bootstrapped PixelPack v1.0.0"), log);
        for (String f : List.of("bcc-common.json", "pixelpack-common.toml", "pixelpack-client.toml")) {
            assertCopied("config/" + f, dir.resolve("config/" + f));
        }
        // Server-only config is not staged for the client side.
        assertFalse(Files.exists(dir.resolve("config/pixelpack-server.toml")));
        assertCopied("resourcepacks/PixelPack-Resources.zip", dir.resolve("resourcepacks/PixelPack-Resources.zip"));
        assertCopied("shaderpacks/PixelPack-Shaders.zip", dir.resolve("shaderpacks/PixelPack-Shaders.zip"));
        assertCopied("options.txt", dir.resolve("options.txt"));
        assertTrue(Files.readString(dir.resolve(STATE)).contains("\"appliedVersion\": \"1.0.0\""));

        // A user edit to a managed file. On the second launch the applied version already equals
        // the pack version, so nothing is copied and the edit survives.
        Files.writeString(dir.resolve("config/pixelpack-common.toml"), "enabled = false\n");
        log = launch(dir, "client", CP);
        assertTrue(log.contains("PixelPack v1.0.0 already configured"), log);
        assertEquals("enabled = false\n", Files.readString(dir.resolve("config/pixelpack-common.toml")));
    }

    @Test
    void dedicatedServerGetsSharedAndServerConfigsButNoPacksOrOptions() throws Exception {
        // Only the server side is checked here: shared plus server configs.
        launch(dir, "server", CP);
        for (String f : List.of("bcc-common.json", "pixelpack-common.toml", "pixelpack-server.toml")) {
            assertCopied("config/" + f, dir.resolve("config/" + f));
        }
        // The pack folders are not even created on a server.
        for (String f : List.of("config/pixelpack-client.toml", "options.txt", "resourcepacks", "shaderpacks")) {
            assertFalse(Files.exists(dir.resolve(f)), f);
        }
    }

    @Test
    void newVersionRewritesBccAndUnmanagedRecreatesMissingKeepsManagedAndSkipsAMissingResource() throws Exception {
        // Putting the manifest under cp/bootstrap and cp first on the classpath makes it shadow
        // the project's own bootstrap/manifest.json. The game folder is a separate subfolder.
        Path manifest = dir.resolve("cp/bootstrap/manifest.json"), cfg = dir.resolve("game/config");
        Files.createDirectories(manifest.getParent());
        Files.createDirectories(cfg);
        // Pack 2.0.0 lists five configs. Three of them copy the same source (%1$s), and none.toml
        // points at a resource that does not exist.
        Files.writeString(manifest, """
                {"packVersion": "2.0.0", "sharedConfigs": [
                 {"source": "bootstrap/config/bcc-common.json", "target": "bcc-common.json"},
                 {"source": "%1$s", "target": "kept.toml"}, {"source": "%1$s", "target": "gone.toml"},
                 {"source": "%1$s", "target": "new.toml"}, {"source": "bootstrap/none.toml", "target": "none.toml"}]}"""
                .formatted("bootstrap/config/pixelpack-common.toml"));
        // State left by 1.0.0. It names gone.toml as managed, although the test never creates that
        // file, and it does not name new.toml.
        Files.writeString(cfg.resolve(".pixelpack-bootstrap.json"), """
                {"appliedVersion": "1.0.0", "appliedOptions": true,
                 "managedConfigs": ["bcc-common.json", "kept.toml", "gone.toml"]}""");
        // bcc-common, kept and new are edited on disk; gone.toml is absent.
        for (String f : List.of("bcc-common.json", "kept.toml", "new.toml")) Files.writeString(cfg.resolve(f), "edited");

        // Expected outcomes per file: bcc-common.json is rewritten despite the edit; kept.toml
        // (managed and present) keeps "edited"; gone.toml (managed but missing) is recreated;
        // new.toml (unmanaged) is overwritten; none.toml is skipped.
        String log = launch(dir.resolve("game"), "client", dir.resolve("cp") + File.pathSeparator + CP);
        // A missing resource is only logged. launch still requires exit code 0, so the rest of the
        // install goes on.
        assertTrue(log.contains("Embedded resource missing: /bootstrap/none.toml"), log);
        assertTrue(log.contains("Bootstrapped PixelPack v2.0.0"), log);
        assertCopied("config/bcc-common.json", cfg.resolve("bcc-common.json"));
        assertEquals("edited", Files.readString(cfg.resolve("kept.toml")));
        assertCopied("config/pixelpack-common.toml", cfg.resolve("gone.toml"));
        assertCopied("config/pixelpack-common.toml", cfg.resolve("new.toml"));
        assertFalse(Files.exists(cfg.resolve("none.toml")));
        // The state file moves to the new version even though one entry failed.
        assertTrue(Files.readString(dir.resolve("game/" + STATE)).contains("\"appliedVersion\": \"2.0.0\""));
    }

    @Test
    void existingOptionsAndConfigsAreBackedUpOnceAndOptionsMergedOnce() throws Exception {
        Path options = dir.resolve("options.txt"), backup = dir.resolve("config/.pixelpack-pre-install-backup");
        // Old options: guiScale 4, a fov to keep, one user resource pack, and a line with no
        // colon.
        String old = "guiScale:4\nfov:0.5\nresourcePacks:[\"vanilla\",\"file/Old.zip\"]\nbroken line\n";
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(options, old);
        // An existing config that the install will overwrite, so it should land in the backup
        // first.
        Files.writeString(dir.resolve("config/bcc-common.json"), "{}");

        launch(dir, "client", CP);
        // After the merge, guiScale 4 becomes 2 and fov stays. mod_resources goes right after
        // vanilla, the user's Old.zip keeps its place, the pack's zip is appended, and the line
        // with no colon is dropped.
        assertEquals("guiScale:2\nfov:0.5\nresourcePacks:"
                + "[\"vanilla\",\"mod_resources\",\"file/Old.zip\",\"file/PixelPack-Resources.zip\"]\n",
                Files.readString(options));
        // The backup mirrors the game-folder layout under the backup directory and holds the
        // pre-install contents.
        assertEquals("{}", Files.readString(backup.resolve("config/bcc-common.json")));
        assertCopied("config/bcc-common.json", dir.resolve("config/bcc-common.json"));

        // On the second launch the options are not merged again, so guiScale:3 stays. The backup
        // still holds the first original, not this newer text.
        Files.writeString(options, "guiScale:3\n");
        launch(dir, "client", CP);
        assertEquals("guiScale:3\n", Files.readString(options));
        assertEquals(old, Files.readString(backup.resolve("options.txt")));
    }

    @Test
    void missingManifestSkipsTheBootstrapAndTheGameStillStarts() throws Exception {
        // Location of the compiled main classes. This assumes a directory, not a jar, since it is
        // walked below.
        Path classes = Path.of(PixelPackBootstrapper.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path copy = dir.resolve("classes"), game = dir.resolve("game");
        try (Stream<Path> files = Files.walk(classes)) {
            // Files.walk yields a directory before its contents, and the root first. Relativizing
            // the root gives an empty path, so copy itself is created first, and each folder
            // exists before its files are copied in.
            for (Path f : (Iterable<Path>) files::iterator) {
                if (!f.endsWith("bootstrap/manifest.json")) Files.copy(f, copy.resolve(classes.relativize(f).toString()));
            }
        }
        // Swapping the classes entry in the classpath string makes the child load everything from
        // the copy, which has no manifest.
        String log = launch(game, "client", CP.replace(classes.toString(), copy.toString()));
        // No bootstrap log line at all, yet another mod still initialises, so the game started.
        assertFalse(log.contains("PixelPackBootstrap"), log);
        assertTrue(log.contains("Classic Damage Indicators initialized"), log);
        // The skipped bootstrap writes neither state nor options.
        assertFalse(Files.exists(game.resolve(STATE)));
        assertFalse(Files.exists(game.resolve("options.txt")));
    }
}
