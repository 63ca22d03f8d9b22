/*
 * Stand-in for NeoForge's config spec (not the real loader): values defined with comments,
 * sections and ranges, kept in a TOML file through night-config. A missing file is written with the
 * comments and defaults; a value missing, of the wrong type or out of range reads as its default;
 * an edit to the file (a new modified time or size) is read again on the next get().
 */
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ModConfigSpec {
    private final Map<List<String>, String> comments;
    private final List<ConfigValue<?>> values;
    private Path file;
    private String loadedAt;
    private CommentedConfig data;

    private ModConfigSpec(Map<List<String>, String> comments, List<ConfigValue<?>> values) {
        this.comments = comments;
        this.values = values;
        values.forEach(v -> v.spec = this);
    }

    /** Binds the spec to its file, writing the defaults with their comments when it is missing. */
    public synchronized void load(Path path) {
        this.file = path;
        try {
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                try (CommentedFileConfig out = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().preserveInsertionOrder().build()) {
                    for (ConfigValue<?> v : values) out.set(v.path, v.defaultValue);
                    comments.forEach(out::setComment);
                    out.save();
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + path, e);
        }
        data = null;
    }

    private synchronized Object read(List<String> path) {
        if (file == null) throw new IllegalStateException("config not loaded");
        try {
            BasicFileAttributes attributes = Files.readAttributes(file, BasicFileAttributes.class);
            // Two quick writes can share a modified time; the size tells most of those apart.
            String stamp = attributes.lastModifiedTime() + "/" + attributes.size();
            if (data == null || !stamp.equals(loadedAt)) {
                try (CommentedFileConfig in = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build()) {
                    in.load();
                    data = CommentedConfig.copy(in);
                }
                loadedAt = stamp;
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        return data.get(path);
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> valid;
        private ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> valid) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.valid = valid;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            Object raw = spec.read(path);
            return raw != null && valid.test(raw) ? (T) raw : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, Boolean.class::isInstance);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, raw -> raw instanceof Integer i && i >= min && i <= max);
        }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String pendingComment;

        /** The comment goes on the next section or value. */
        public Builder comment(String comment) {
            pendingComment = comment;
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            takeComment(List.copyOf(section));
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(pathOf(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(name), defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(comments, values);
        }

        private List<String> pathOf(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            takeComment(path);
            return path;
        }

        private void takeComment(List<String> path) {
            if (pendingComment != null) comments.put(path, pendingComment);
            pendingComment = null;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }
}
