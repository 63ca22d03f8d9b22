/*
 * Stand-in for Minecraft's language table (not the real host): merges every
 * assets/NAMESPACE/lang/en_us.json found in classpath folders; a key without text stays the key.
 */
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public final class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    private Language() {
        try {
            for (URL root : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                // Jar roots are skipped, so lang files packed in jars are never loaded here,
                // unlike Minecraft, which reads its own en_us.json from its jar.
                if (!"file".equals(root.getProtocol())) continue;
                try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                    namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).forEach(this::read);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot read language files", e);
        }
    }

    private void read(Path file) {
        try {
            Map<String, String> entries = new Gson().fromJson(Files.readString(file), new TypeToken<Map<String, String>>() {}.getType());
            table.putAll(entries);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }
}
