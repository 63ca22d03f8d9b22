/*
 * Stand-in for Minecraft's world (not the real host): its entities by id, solid blocks as a plain
 * list of boxes that rays stop at, and the game time.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    private final boolean clientSide;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    /** Solid blocks, each a box. */
    public final List<AABB> blocks = new ArrayList<>();
    public long gameTime;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e != except && e.getBoundingBox().intersects(area) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(area)) out.add(type.cast(e));
        }
        return out;
    }

    /** The nearest block face on the segment, or a miss at its end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 best = null;
        for (AABB block : blocks) {
            Vec3 hit = block.clip(context.from(), context.to()).orElse(null);
            if (hit != null && (best == null || hit.distanceToSqr(context.from()) < best.distanceToSqr(context.from()))) best = hit;
        }
        return best != null ? new BlockHitResult(best, false) : new BlockHitResult(context.to(), true);
    }
}
