/*
 * Test support: starts the stand-in game on a given side in a given game folder, as the launcher's
 * settings do. Each test class runs in its own JVM, so each launches once.
 */
package standin;

import java.nio.file.Path;

public final class Launch {
    public static StandInGame game(Path gameDir, String side) throws Exception {
        System.setProperty("standin.gameDir", gameDir.toString());
        System.setProperty("standin.side", side);
        return StandInLauncher.launch();
    }

    private Launch() {}
}
