/*
 * Stand-in for Minecraft's client world (not the real host): the client's copies of the entities,
 * all of them rendered, and the tick rate.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.world.TickRateManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final TickRateManager tickRateManager = new TickRateManager();

    public ClientLevel() {
        super(true);
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }
}
