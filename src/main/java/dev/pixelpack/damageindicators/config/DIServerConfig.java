/*
 * Declares the server-side options for the client features and the potion sync through a NeoForge
 * config spec built once in the static initializer. Five values sit under a "server" section:
 * three booleans and two bounded integers. Each public handle reads its value from the config
 * loaded through SPEC. The class is static-only.
 */
package dev.pixelpack.damageindicators.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server-side permission toggles and potion sync settings, registered through
 * NeoForge's {@link ModConfigSpec}.
 */
public final class DIServerConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ALLOW_PORTRAIT;
    public static final ModConfigSpec.BooleanValue ALLOW_POTION_EFFECTS;
    public static final ModConfigSpec.BooleanValue ALLOW_POP_OFFS;
    public static final ModConfigSpec.IntValue POTION_SYNC_RANGE;
    public static final ModConfigSpec.IntValue POTION_SYNC_INTERVAL_TICKS;

    static {
        // Every value defined between push("server") and pop() lands under that section.
        // allowPortrait, for example, is stored as server.allowPortrait.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.comment("Server-side permissions and sync settings for Classic Damage Indicators.")
                .push("server");

        ALLOW_PORTRAIT = builder
                .comment("Allow connected clients to render the target portrait HUD.")
                .define("allowPortrait", true);

        ALLOW_POTION_EFFECTS = builder
                .comment("Sync active mob potion effects to nearby clients with the mod installed.")
                .define("allowPotionEffects", true);

        ALLOW_POP_OFFS = builder
                .comment("Allow connected clients to render floating damage/heal pop-offs.")
                .define("allowPopOffs", true);

        // The default is 32 blocks, and the spec's range check accepts only 8 to 128 inclusive.
        POTION_SYNC_RANGE = builder
                .comment("Maximum radius in blocks around a mob to sync active potion effects.")
                .defineInRange("potionSyncRange", 32, 8, 128);

        // The default is 10 ticks, and the accepted range is 2 to 100 inclusive.
        POTION_SYNC_INTERVAL_TICKS = builder
                .comment("How often (in ticks) to refresh synced potion effects for nearby mobs.")
                .defineInRange("potionSyncIntervalTicks", 10, 2, 100);

        builder.pop();
        // build() must come after pop() so that the section is closed before the spec is frozen.
        SPEC = builder.build();
    }

    private DIServerConfig() {}
}
