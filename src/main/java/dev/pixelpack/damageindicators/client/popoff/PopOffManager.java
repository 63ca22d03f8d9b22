/*
 * Holds the floating damage, heal and critical labels as one shared list, simulated once per tick
 * and read by the renderer each frame. spawnNumber and spawnCritical build an entry from the
 * client config and append it through addEntry, which caps the list. tick moves each entry,
 * applies its kind of motion and drops entries whose age reaches their lifespan. Each entry keeps
 * its previous position so a renderer can interpolate between ticks.
 */
package dev.pixelpack.damageindicators.client.popoff;

import dev.pixelpack.damageindicators.config.DIClientConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.resources.language.I18n;

/**
 * Manager for floating damage popoffs.
 */
public final class PopOffManager {
    private static final PopOffManager INSTANCE = new PopOffManager();
    /**
     * Once this many entries are live, each new entry evicts the oldest.
     */
    private static final int MAX_ACTIVE = 128;

    /**
     * One floating label; position, velocity and age change in place every tick, while the rest is
     * fixed at creation.
     */
    public static final class PopOff {
        public double prevX;
        public double prevY;
        public double prevZ;

        public double x;
        public double y;
        public double z;

        public double vx;
        public double vy;
        public double vz;

        public int age;
        public final int maxAge;

        public final String text;
        public final int rgbColor;
        public final boolean critical;
        public final float baseScale;

        /**
         * The previous position starts equal to the spawn position, so the first frame's
         * interpolation does not stretch from a stale point.
         */
        public PopOff(double x, double y, double z,
                      double vx, double vy, double vz,
                      int maxAge, String text, int rgbColor,
                      boolean critical, float baseScale) {
            this.x = x;
            this.prevX = x;
            this.y = y;
            this.prevY = y;
            this.z = z;
            this.prevZ = z;
            this.vx = vx;
            this.vy = vy;
            this.vz = vz;
            this.maxAge = maxAge;
            this.text = text;
            this.rgbColor = rgbColor;
            this.critical = critical;
            this.baseScale = baseScale;
        }
    }

    private final List<PopOff> active = new ArrayList<>();
    private final Random random = new Random();

    public static PopOffManager get() {
        return INSTANCE;
    }

    public void clear() {
        active.clear();
    }

    public void spawnNumber(double x, double y, double z, int amount, boolean heal) {
        DIClientConfig cfg = DIClientConfig.get();
        double spread = 0.22;
        // Jitter of up to ±0.11 on x and z keeps simultaneous hits from stacking exactly.
        double ox = (random.nextDouble() - 0.5) * spread;
        double oz = (random.nextDouble() - 0.5) * spread;

        double vx = (random.nextDouble() - 0.5) * 0.08;
        double vz = (random.nextDouble() - 0.5) * 0.08;
        // Upward speed is the configured bounce times a factor in [0.9, 1.15); with bounce 0.2
        // that is 0.18 to about 0.23 per tick.
        double vy = cfg.popOffBounce * (0.9 + random.nextDouble() * 0.25);

        int color = heal ? cfg.healColor : cfg.damageColor;
        // An amount of 5 shows as "+5" for a heal and "5" for damage.
        String text = heal ? "+" + amount : String.valueOf(amount);
        addEntry(new PopOff(
                x + ox, y, z + oz,
                vx, vy, vz,
                cfg.popOffLifespanTicks,
                text,
                color,
                false,
                cfg.popOffSize
        ));
    }

    public void spawnCritical(double x, double y, double z) {
        DIClientConfig cfg = DIClientConfig.get();
        String label = I18n.get("damageindicators.particle.critical");
        // Critical labels rise straight up without jitter, live six ticks longer than numbers and
        // draw at 85% of the configured size.
        addEntry(new PopOff(
                x, y, z,
                0.0, 0.06, 0.0,
                cfg.popOffLifespanTicks + 6,
                label,
                cfg.criticalColor,
                true,
                cfg.popOffSize * 0.85f
        ));
    }

    /**
     * Entries are only appended, so index 0 is always the oldest one.
     */
    private void addEntry(PopOff entry) {
        if (active.size() >= MAX_ACTIVE) {
            active.remove(0);
        }
        active.add(entry);
    }

    public void tick() {
        DIClientConfig cfg = DIClientConfig.get();
        float gravity = cfg.popOffGravity;

        Iterator<PopOff> it = active.iterator();
        while (it.hasNext()) {
            PopOff p = it.next();
            // The pre-move position is saved first so prev and current span exactly one tick of
            // motion.
            p.prevX = p.x;
            p.prevY = p.y;
            p.prevZ = p.z;

            p.x += p.vx;
            p.y += p.vy;
            p.z += p.vz;

            // Numbers fall under gravity with 6% horizontal drag per tick; critical labels only
            // lose 8% of their rise each tick and never fall.
            if (!p.critical) {
                p.vy -= gravity;
                p.vx *= 0.94;
                p.vz *= 0.94;
            } else {
                p.vy *= 0.92;
            }

            p.age++;
            // Removal goes through the iterator to avoid ConcurrentModificationException; with
            // maxAge 20 an entry survives 20 ticks.
            if (p.age >= p.maxAge) {
                it.remove();
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see tick's moves and removals.
     */
    public List<PopOff> getActive() {
        return active;
    }
}
