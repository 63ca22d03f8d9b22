/*
 * Stand-in for FML's config kinds (not the real loader).
 */
package net.neoforged.fml.config;

public final class ModConfig {
    public enum Type { LOCAL }

    private ModConfig() {}
}
