/*
 * Stand-in for FML's environment (not the real loader): the side comes from the system property
 * standin.side, "client" (default) or "server" for a dedicated server.
 */
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist getDist() {
        return "server".equals(System.getProperty("standin.side", "client")) ? Dist.DEDICATED_SERVER : Dist.CLIENT;
    }

    private FMLEnvironment() {}
}
