/*
 * Stand-in for the mod loader and game launch (not the real NeoForge or Minecraft). It finds the
 * mods listed in META-INF/neoforge.mods.toml and their @Mod classes, constructs those of the
 * running side with one event bus and container per mod, posts the registration and setup events
 * and hands back the running game. main() also plays a short session and prints what a frame drew.
 * Settings (system properties): standin.gameDir (default run/) and standin.side (client or server).
 */
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class StandInLauncher {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    /** Loads the mods for the side FMLEnvironment reports and starts the game. */
    public static StandInGame launch() throws IOException, ReflectiveOperationException, URISyntaxException {
        Dist dist = FMLEnvironment.getDist();
        URL toml = StandInLauncher.class.getClassLoader().getResource(MODS_TOML);
        if (toml == null) throw new IllegalStateException("no " + MODS_TOML + " on the classpath");
        List<Config> mods;
        try (var reader = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
            mods = new TomlParser().parse(reader).get("mods");
        }
        List<Class<?>> modClasses = findModClasses(Path.of(toml.toURI()).getParent().getParent());
        Minecraft mc = dist.isClient() ? Minecraft.start() : null;

        List<IEventBus> buses = new ArrayList<>();
        for (Config mod : mods) {
            String modId = mod.get("modId");
            IEventBus bus = BusBuilder.builder().build();
            ModContainer container = new ModContainer(new ModContainer.ModInfo(modId, mod.get("displayName")));
            ModList.get().add(container);
            buses.add(bus);
            for (Class<?> modClass : modClasses) {
                Mod annotation = modClass.getAnnotation(Mod.class);
                if (annotation.value().equals(modId) && Arrays.asList(annotation.dist()).contains(dist)) {
                    // Only a public constructor taking exactly an IEventBus and a ModContainer is
                    // used, and a class without one makes launch throw; NeoForge also accepts
                    // constructors that take any of the bus, the container and the Dist in any
                    // order.
                    modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, container);
                }
            }
        }

        RegisterGuiLayersEvent guiLayers = new RegisterGuiLayersEvent();
        FMLClientSetupEvent clientSetup = new FMLClientSetupEvent();
        for (IEventBus bus : buses) {
            bus.post(new RegisterPayloadHandlersEvent());
            if (dist.isClient()) {
                bus.post(new RegisterKeyMappingsEvent());
                bus.post(guiLayers);
                bus.post(clientSetup);
            }
        }
        clientSetup.runWork();
        StandInGame game = new StandInGame(mc, guiLayers.order(), guiLayers.layers());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(game.server.getDispatcher()));
        return game;
    }

    /** The @Mod classes under a classpath folder, those for every side before side-only ones. */
    private static List<Class<?>> findModClasses(Path root) throws IOException {
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                try {
                    Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, StandInLauncher.class.getClassLoader());
                    if (type.isAnnotationPresent(Mod.class)) found.add(type);
                } catch (ClassNotFoundException | LinkageError ignored) {
                }
            }
        }
        found.sort(Comparator.comparingInt(type -> -type.getAnnotation(Mod.class).dist().length));
        return found;
    }

    public static void main(String[] args) throws Exception {
        StandInGame game = launch();
        if (game.mc == null) {
            ServerPlayer player = game.joinRemote("Alex", true, 0, 64, 0);
            game.tick(5);
            System.out.println("Dedicated server: " + player.getDisplayName().getString() + " received " + player.connection.received);
            return;
        }
        game.joinLocal("Steve", 0, 64, 0);
        Zombie zombie = game.spawn(EntityTypes.ZOMBIE, 0, 64, 4);
        game.lookAt(new Vec3(0, 65, 4));
        game.tick(5);
        StandInGame.Frame frame = game.renderFrame();
        System.out.println("Frame (GUI):");
        frame.gui().draws().forEach(draw -> System.out.println("  " + draw));
        System.out.println("Frame (level texts): " + frame.level().texts);
        System.out.println("Chat: " + game.mc.gui.chat);
    }

    private StandInLauncher() {}
}
