/*
 * Stand-in for Minecraft's client translation helper (not the real host).
 */
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public final class I18n {
    public static String get(String key) {
        return Language.getInstance().getOrDefault(key);
    }

    private I18n() {}
}
