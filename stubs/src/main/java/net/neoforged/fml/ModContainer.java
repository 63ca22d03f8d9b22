/*
 * Stand-in for FML's mod container (not the real loader): the mod's info, its registered
 * configs (loaded from the config folder) and its extension points.
 */
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    public record ModInfo(String modId, String getDisplayName) {
    }

    private final ModInfo info;
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(ModInfo info) {
        this.info = info;
    }

    public String getModId() {
        return info.modId();
    }

    public ModInfo getModInfo() {
        return info;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        spec.load(FMLPaths.CONFIGDIR.get().resolve(fileName));
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensions.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensions.get(point)));
    }
}
