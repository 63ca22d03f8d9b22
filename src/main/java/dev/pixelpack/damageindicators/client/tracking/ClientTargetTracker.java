/*
 * Keeps one client-wide copy of the state behind the target portrait, the potion icons and the
 * floating damage, heal and critical-hit numbers. Server payloads feed it permission flags,
 * per-entity potion lists and combat pop-offs. onClientTick, run once per client tick, updates the
 * mouseover target and counts down cached potion durations. It also compares each rendered living
 * entity's rounded health with the previous tick to spawn numbers, prunes the caches and then
 * ticks PopOffManager. A server pop-off writes a per-entity suppression tick, which the health
 * scan and the crit check read so that one hit is not shown twice. reset clears all of this state.
 */
package dev.pixelpack.damageindicators.client.tracking;

import dev.pixelpack.damageindicators.client.popoff.PopOffManager;
import dev.pixelpack.damageindicators.config.DIClientConfig;
import dev.pixelpack.damageindicators.config.EntityProfileConfig;
import dev.pixelpack.damageindicators.network.DINetwork;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/**
 * Single source of truth on the client for DamageIndicators UI state.
 *
 * <ul>
 *     <li><b>Portrait & Potions:</b> Mouseover-driven active target (linger for configurable ticks, gated by server permission and client config).</li>
 *     <li><b>Floaty Pop-offs:</b> Driven by health changes of tracked entities (entitiesForRendering).</li>
 *     <li><b>Server pop-offs:</b> After a server pop-off, client-side health drops of that entity are suppressed for a 2-tick window.</li>
 * </ul>
 */
public final class ClientTargetTracker {

    /**
     * Created eagerly and shared by every handler, so all payloads and ticks work on the same
     * plain, unsynchronized maps.
     */
    private static final ClientTargetTracker INSTANCE = new ClientTargetTracker();

    public static ClientTargetTracker get() {
        return INSTANCE;
    }

    /** Tracked effect on a non-player entity, as pushed by the server. */
    public static final class TrackedEffect {
        public final Holder<MobEffect> effect;
        /** Ticks remaining; -1 means infinite duration. */
        public int duration;
        public final int amplifier;

        public TrackedEffect(Holder<MobEffect> effect, int duration, int amplifier) {
            this.effect = effect;
            this.duration = duration;
            this.amplifier = amplifier;
        }

        /**
         * Built anew on each call from the current countdown, so getEffectsFor shows the duration
         * that onClientTick has decremented; a -1 duration is passed through unchanged.
         */
        public MobEffectInstance toInstance() {
            // Non-ambient, visible instance that shows its icon.
            return new MobEffectInstance(effect, duration, amplifier, false, true, true);
        }
    }

    // ----- Mouseover / target state (Portraits & Potions) -----

    private int activeTargetId = -1;
    /**
     * lingerTicks is reloaded from portraitLifetimeTicks each tick the crosshair hits an entity
     * and counts down otherwise. activeTargetId of -1 means there is no target.
     */
    private int lingerTicks = 0;

    // ----- Server permissions (synced via SyncPermissionsPayload) -----

    private boolean serverAllowPortrait = true;
    /**
     * All permissions start as allowed and stay so until a server payload says otherwise; reset
     * restores them to allowed.
     */
    private boolean serverAllowPotions = true;
    private boolean serverAllowPopOffs = true;

    // ----- Trackers -----

    /** Per-target potion cache from server sync. */
    private final Map<Integer, List<TrackedEffect>> syncedPotions = new HashMap<>();

    /** Per-entity last-known health, used to detect health changes for floaty pop-offs. */
    private final Map<Integer, Integer> knownHealths = new HashMap<>();

    /** Per-entity game time until which client-side health drops are treated as already shown by a server pop-off. */
    private final Map<Integer, Long> serverPopOffSuppressUntilTick = new HashMap<>();

    /** Entities that have hit the player */
    private final Set<Integer> aggressorIds = new HashSet<>();

    /** Last known health of the player, used to detect when the player gets hurt. */
    private int lastPlayerHealth = -1;

    /** Fully wipes all trackers (mouseover state, permissions, potion caches, pop-off suppression). */
    public void reset() {
        this.activeTargetId = -1;
        this.lingerTicks = 0;
        this.serverAllowPortrait = true;
        this.serverAllowPotions = true;
        this.serverAllowPopOffs = true;
        this.syncedPotions.clear();
        this.knownHealths.clear();
        this.serverPopOffSuppressUntilTick.clear();
        this.aggressorIds.clear();
        this.lastPlayerHealth = -1;
        // Also empties the pop-off manager, which this class otherwise only feeds and ticks, so
        // numbers spawned before the reset stop showing.
        PopOffManager.get().clear();
    }

    // ----- Permission accessors -----

    public boolean isPortraitAllowed() {
        // A feature needs both the server permission and the client toggle, and turning off either
        // one disables it. The config is read on each call, so a toggle takes effect at once.
        return serverAllowPortrait && DIClientConfig.get().portraitEnabled;
    }

    public boolean isPotionsAllowed() {
        return serverAllowPotions && DIClientConfig.get().potionEffectsEnabled;
    }

    public boolean isPopOffsAllowed() {
        return serverAllowPopOffs && DIClientConfig.get().popOffsEnabled;
    }

    /**
     * The set is filled by markAggressor and by onClientTick's player-hurt check. An entity is
     * dropped from it on the first tick it is absent from the rendered entity list.
     */
    public boolean isAggressor(int entityId) {
        return aggressorIds.contains(entityId);
    }

    public void markAggressor(int entityId) {
        aggressorIds.add(entityId);
    }

    // ----- Payload handlers -----

    public void handleServerPermissions(DINetwork.SyncPermissionsPayload payload) {
        serverAllowPortrait = payload.allowPortrait();
        serverAllowPotions = payload.allowPotions();
        serverAllowPopOffs = payload.allowPopOffs();

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // The flags are stored even with no player yet, but messages only go out when a player
        // exists. Each payload that denies a feature repeats its message.
        if (player != null) {
            if (!serverAllowPortrait) {
                player.sendSystemMessage(Component.translatable("damageindicators.perm.mouseovers.disabled").withStyle(ChatFormatting.DARK_RED));
            }
            if (!serverAllowPotions) {
                player.sendSystemMessage(Component.translatable("damageindicators.perm.potions.disabled").withStyle(ChatFormatting.DARK_RED));
            }
            if (!serverAllowPopOffs) {
                player.sendSystemMessage(Component.translatable("damageindicators.perm.popoffs.disabled").withStyle(ChatFormatting.DARK_RED));
            }
        }
    }

    public void handleSyncedPotions(DINetwork.SyncPotionEffectsPayload payload) {
        // An empty list drops the cache entry so that getEffectsFor falls back to the entity's
        // local effects.
        if (payload.effects().isEmpty()) {
            syncedPotions.remove(payload.entityId());
            return;
        }
        // Copied into mutable TrackedEffect objects because onClientTick decrements their
        // durations in place and removes expired ones.
        List<TrackedEffect> list = new ArrayList<>(payload.effects().size());
        for (DINetwork.SyncedEffect se : payload.effects()) {
            list.add(new TrackedEffect(se.effect(), se.duration(), se.amplifier()));
        }
        syncedPotions.put(payload.entityId(), list);
    }

    /** Receives combat pop-off events computed by the server. */
    public void handleServerCombatPopOff(DINetwork.CombatPopOffPayload payload) {
        // When pop-offs are off the whole payload is ignored, including the crit marker and the
        // health-cache sync.
        if (!isPopOffsAllowed()) return;

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;

        DIClientConfig cfg = DIClientConfig.get();
        // Rounds up with a floor of 1, so 0.3 damage shows 1 and 4.2 shows 5. An amount of zero or
        // less also yields 1, but the 0.01 check below then spawns no number.
        int dmgInt = Math.max(1, Mth.ceil(payload.amount()));

        Entity target = level.getEntity(payload.entityId());
        // target is null when the entity is not loaded locally; the crit and the number still
        // spawn at the payload coordinates.
        if (target == mc.player && mc.options.getCameraType().isFirstPerson()) {
            return;
        }

        if (payload.critical() && cfg.showCriticalHits) {
            // The crit sits 0.35 above the payload position, where the damage number appears.
            PopOffManager.get().spawnCritical(payload.x(), payload.y() + 0.35, payload.z());
        }

        // Update client health tracker to match server
        if (target instanceof LivingEntity living) {
            // Writing the current client health here makes the next tick's scan compare against
            // it, so a drop already applied locally is not counted again. A drop that arrives
            // later is caught by the suppression window instead.
            int currentHp = Mth.ceil(Math.max(0f, living.getHealth()));
            knownHealths.put(payload.entityId(), currentHp);
        }

        // Amounts of 0.01 or less spawn no number, but the health cache above is still updated.
        if (payload.amount() > 0.01f) {
            long now = level.getGameTime();
            Long suppressed = serverPopOffSuppressUntilTick.get(payload.entityId());
            // Only one server damage number per entity within the suppression window
            if (suppressed == null || now > suppressed) {
                PopOffManager.get().spawnNumber(payload.x(), payload.y(), payload.z(), dmgInt, false);
                // Example: a pop-off at tick 100 sets 102. Further server pop-offs and client
                // health drops for that entity at ticks 101 and 102 are skipped, and tick 103
                // shows again.
                serverPopOffSuppressUntilTick.put(payload.entityId(), now + 2L);
            }
        }
    }

    // ----- Client tick update -----

    public void onClientTick(Minecraft mc) {
        // The order of steps matters. Health is compared before the caches are pruned, the
        // player-hurt check needs the previous tick's lastPlayerHealth, and PopOffManager ticks
        // last, after this tick's spawns.
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        if (level == null || player == null) return;

        DIClientConfig cfg = DIClientConfig.get();

        // --- Mouseover Target Tracking ---
        if (isPortraitAllowed()) {
            // A partial tick of 1.0 traces from the end-of-tick positions, since no frame
            // interpolation applies here.
            LivingEntity lookedAt = RaytraceHelper.findLookedAtLivingEntity(
                    player,
                    cfg.mouseoverRange,
                    1.0f);
            if (lookedAt != null) {
                this.activeTargetId = lookedAt.getId();
                // For example, a lifetime of 40 keeps the portrait for 40 ticks after the
                // crosshair leaves. With 0, the next tick without a hit takes lingerTicks to -1
                // and clears the target.
                this.lingerTicks = cfg.portraitLifetimeTicks;
            } else if (this.activeTargetId != -1) {
                // A lifetime of -1 never expires by time; only death or unloading clears the
                // target, through the check below.
                if (cfg.portraitLifetimeTicks != -1) {
                    this.lingerTicks--;
                    if (this.lingerTicks <= 0) {
                        this.activeTargetId = -1;
                    }
                }
                // This runs even while lingering, so a target that dies or unloads is dropped at
                // once.
                Entity existing = level.getEntity(this.activeTargetId);
                if (!(existing instanceof LivingEntity living) || !living.isAlive()) {
                    this.activeTargetId = -1;
                }
            }
        } else {
            // With portraits disabled, the target is cleared every tick.
            this.activeTargetId = -1;
        }

        // --- Decay Synced Potions ---
        Iterator<Map.Entry<Integer, List<TrackedEffect>>> pit = syncedPotions.entrySet().iterator();
        // Entries for missing or dead entities are removed whole. Otherwise infinite effects are
        // kept and the rest lose one tick; for example, an effect at 1 reaches 0 and is removed
        // this tick. An emptied list is then removed so getEffectsFor falls back to local effects.
        while (pit.hasNext()) {
            Map.Entry<Integer, List<TrackedEffect>> entry = pit.next();
            Entity e = level.getEntity(entry.getKey());
            if (!(e instanceof LivingEntity living) || !living.isAlive()) {
                pit.remove();
                continue;
            }
            List<TrackedEffect> list = entry.getValue();
            list.removeIf(te -> {
                if (te.duration == -1) return false;
                te.duration--;
                return te.duration <= 0;
            });
            if (list.isEmpty()) pit.remove();
        }

        // --- Prepare Pop-Off Tracking ---
        long gameTime = level.getGameTime();
        // Collects every living entity in the render list; the caches are pruned against it after
        // the loop.
        Set<Integer> seenIds = new HashSet<>();
        boolean popOffsOn = isPopOffsAllowed();
        // A 48-block radius, compared squared as 2304 against distanceToSqr.
        double maxPopOffDistSq = 48.0 * 48.0;

        // --- Iterate Entities (Health-Change Pop-Off Tracker) ---
        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity living)) {
                continue;
            }
            int id = living.getId();
            seenIds.add(id);

            // Retrieve current client health for this entity
            int hp = Mth.ceil(Math.max(0f, living.getHealth()));
            // Health is recorded before any filter, so the cache stays current even when pop-offs
            // are off or the entity is out of range. A null prev means a first sighting, which
            // shows no number.
            Integer prev = knownHealths.put(id, hp);

            if (!popOffsOn || prev == null || prev == hp) {
                continue;
            }

            // Skip the local player in first person and anything outside pop-off distance
            if ((living == player && mc.options.getCameraType().isFirstPerson()) || living.distanceToSqr(player) > maxPopOffDistSq) {
                continue;
            }

            // Skip mobs that have been explicitly ignored in the mob editor
            if (EntityProfileConfig.getProfile(living.getType()).ignoreMob) {
                continue;
            }

            // Defer to server-synced popoffs if the server recently handled damage to this entity
            Long suppressed = serverPopOffSuppressUntilTick.get(id);
            // Only drops are suppressed, so heals inside the window still show.
            if (suppressed != null && gameTime <= suppressed && hp < prev) {
                continue;
            }

            // Delta represents damage taken (if hp decreased) or healing (if hp increased)
            int diff = prev - hp;
            boolean isHeal = diff < 0;
            int amount = Math.abs(diff);

            if (amount > 0) {
                // Spawned 0.15 above the top of the entity's bounding box.
                PopOffManager.get().spawnNumber(living.getX(), living.getY() + living.getBbHeight() + 0.15, living.getZ(), amount, isHeal);
            }
        }

        // Prune Tracking Caches For Unloaded Entities
        knownHealths.keySet().removeIf(id -> !seenIds.contains(id));
        // An entity that returns later is treated as a first sighting again. The next statement
        // keeps suppression entries for 20 ticks past their window, so a window ending at 102 is
        // deleted at tick 123.
        aggressorIds.removeIf(id -> !seenIds.contains(id));
        // Clean expired suppressions
        serverPopOffSuppressUntilTick.entrySet().removeIf(e -> gameTime > e.getValue() + 20L);

        // Record the mob that just hurt the player as an aggressor
        int curPlayerHp = Mth.ceil(Math.max(0f, player.getHealth()));
        // The first tick skips this because lastPlayerHealth is -1. The attacker is only recorded
        // on a tick when health fell and hurtTime is within one tick of its start value, so a
        // stale last attacker from an older hit is not recorded.
        if (lastPlayerHealth != -1 && curPlayerHp < lastPlayerHealth) {
            if (player.hurtTime >= player.hurtDuration - 1) {
                LivingEntity attacker = player.getLastHurtByMob();
                if (attacker != null && attacker != player) {
                    aggressorIds.add(attacker.getId());
                }
            }
        }
        lastPlayerHealth = curPlayerHp;

        // --- Tick Pop-off Tracker ---
        PopOffManager.get().tick();
    }

    /**
     * Returns the entity the portrait / potion panels should render for.
     *
     *     - cfg.portraitLifetimeTicks == 0: the crosshair target is traced
     *         every frame and activeTargetId follows it directly.
     *     - otherwise: the target tracked in onClientTick is used, which
     *         lingers after the crosshair leaves (never expiring when the
     *         lifetime is -1).
     */
    public @Nullable LivingEntity getRenderTarget(Minecraft mc, float partialTick) {
        if (!isPortraitAllowed() || mc.level == null || mc.player == null) {
            return null;
        }

        DIClientConfig cfg = DIClientConfig.get();

        // With a lifetime of 0, the trace runs per frame with the frame's partial tick and
        // overwrites activeTargetId, so the tick-driven target is bypassed.
        if (cfg.portraitLifetimeTicks == 0) {
            LivingEntity lookedAt = RaytraceHelper.findLookedAtLivingEntity(mc.player, cfg.mouseoverRange, partialTick);
            this.activeTargetId = lookedAt != null ? lookedAt.getId() : -1;
            return lookedAt;
        }

        return getActiveTarget(mc);
    }

    public @Nullable LivingEntity getActiveTarget(Minecraft mc) {
        if (activeTargetId == -1 || mc.level == null) return null;
        Entity entity = mc.level.getEntity(activeTargetId);
        if (entity instanceof LivingEntity living && living.isAlive()) {
            return living;
        }
        // Clears a stale id as a side effect, so later calls return quickly.
        this.activeTargetId = -1;
        return null;
    }

    /**
     * Returns the potion effects we should display above the target. Uses the
     * server-synced cache if available, otherwise the effects of the local
     * entity instance.
     */
    public List<MobEffectInstance> getEffectsFor(LivingEntity entity) {
        List<TrackedEffect> synced = syncedPotions.get(entity.getId());
        // The synced list wins whenever it is non-empty, even if the local entity reports other
        // effects.
        if (synced != null && !synced.isEmpty()) {
            List<MobEffectInstance> out = new ArrayList<>(synced.size());
            for (TrackedEffect te : synced) {
                if (te.duration == -1 || te.duration > 0) {
                    out.add(te.toInstance());
                }
            }
            return out;
        }
        // No server-synced effects for this entity; fall back to reading
        // the local entity directly.
        Collection<MobEffectInstance> local = entity.getActiveEffects();
        if (local.isEmpty()) return List.of();
        List<MobEffectInstance> out = new ArrayList<>(local.size());
        for (MobEffectInstance inst : local) {
            // Local effects with hidden icons or no remaining time are left out.
            if (inst.showIcon() && (inst.isInfiniteDuration() || inst.getDuration() > 0)) {
                out.add(inst);
            }
        }
        return out;
    }

    // ----- Local-player attacks -----

    public void onClientAttackEntity(LocalPlayer player, Entity target) {
        // Nothing is spawned when pop-offs or the critical-hit setting are off, and non-living
        // targets are ignored.
        if (!isPopOffsAllowed() || !DIClientConfig.get().showCriticalHits) return;
        if (!(target instanceof LivingEntity living)) return;

        // Vanilla critical hit detection: falling, not on ground, not climbing, not in water,
        //  not a passenger, attack strength is high (>0.9), and not sprinting.
        boolean isCrit = player.fallDistance > 0.0f
                && !player.onGround()
                && !player.onClimbable()
                && !player.isInWater()
                && !player.isPassenger()
                && player.getAttackStrengthScale(0.5f) > 0.9f
                && !player.isSprinting();

        if (isCrit) {
            Minecraft mc = Minecraft.getInstance();
            // With no level, now is 0, so a suppression entry from an earlier window blocks the
            // crit.
            long now = mc.level != null ? mc.level.getGameTime() : 0;
            // Avoid double spawn if a server pop-off for this entity is still recent
            Long suppressed = serverPopOffSuppressUntilTick.get(living.getId());
            // While a recent server pop-off's window is open the local crit is skipped, since the
            // server payload spawns its own crit marker. Otherwise it is drawn 0.45 above the
            // bounding box top.
            if (suppressed == null || now > suppressed) {
                PopOffManager.get().spawnCritical(
                        living.getX(),
                        living.getY() + living.getBbHeight() + 0.45,
                        living.getZ()
                );
            }
        }
    }

}
