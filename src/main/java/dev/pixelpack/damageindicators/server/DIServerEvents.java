/*
 * Server-side NeoForge event handlers that send combat pop-offs, visible potion effects and
 * permission flags to clients. onCriticalHit records the game time of each critical hit per
 * target, and onLivingDamagePost consumes that record to decide whether a hit counts as critical.
 * A pop-off is sent only for critical hits or killing blows, and only to players within the
 * configured range. onEntityTickPost periodically broadcasts each living entity's shown effects
 * and remembers which entities had some, so one last empty list follows when they run out.
 * sendPermissions mirrors three config flags to a player on login and when the direload command
 * runs.
 */
package dev.pixelpack.damageindicators.server;

import dev.pixelpack.damageindicators.config.DIServerConfig;
import dev.pixelpack.damageindicators.network.DINetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class DIServerEvents {
    /**
     * Entities that had at least one shown effect at their last sync; weak keys let removed
     * entities drop out without explicit cleanup.
     */
    private final Map<LivingEntity, Boolean> hadActiveEffects = new WeakHashMap<>();
    /**
     * Game time of the latest critical hit on each target; an entry is removed by the next damage
     * event on that target.
     */
    private final Map<LivingEntity, Long> recentCriticalTick = new WeakHashMap<>();

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) sendPermissions(serverPlayer);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The command requires gamemaster permission level and resends the current config flags to
        // every online player, so config changes reach clients without a relog.
        event.getDispatcher().register(
                Commands.literal("direload")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(ctx -> {
                            for (ServerPlayer player : ctx.getSource().getServer().getPlayerList().getPlayers()) {
                                sendPermissions(player);
                            }
                            ctx.getSource().sendSuccess(
                                    () -> Component.translatable("damageindicators.command.reload"), true);
                            return 1;
                        })
        );
    }

    @SubscribeEvent
    public void onCriticalHit(CriticalHitEvent event) {
        if (!event.isCriticalHit()) return;
        // Only server-side targets are recorded, because the damage handler compares these times
        // against server game time.
        if (event.getTarget() instanceof LivingEntity living && !living.level().isClientSide()) {
            recentCriticalTick.put(living, living.level().getGameTime());
        }
    }

    @SubscribeEvent
    public void onLivingDamagePost(LivingDamageEvent.Post event) {
        LivingEntity living = event.getEntity();
        if (!(living.level() instanceof ServerLevel serverLevel)) return;
        if (!DIServerConfig.ALLOW_POP_OFFS.get()) return;

        float damage = event.getInflictedDamage();
        // Damage at or below 0.01 produces no pop-off.
        if (damage <= 0.01F) return;

        boolean crit = false;
        // Removing the entry means a critical mark applies to at most one damage event. A crit
        // recorded at tick 100 counts for damage at ticks 100 to 102; at tick 103 it is discarded.
        Long critTick = recentCriticalTick.remove(living);
        if (critTick != null && (serverLevel.getGameTime() - critTick) <= 2L) {
            crit = true;
        } else if (event.getSource().getDirectEntity() instanceof AbstractArrow arrow && arrow.isCritArrow()) {
            crit = true;
        }

        // Non-critical damage is shown only when it kills: health 0 after the hit continues,
        // health 4 returns.
        if (!crit && living.getHealth() > 0.0F) return;

        // Pop-offs reuse the potion sync range as their broadcast radius around the victim's
        // bounding box.
        final double scanRange = DIServerConfig.POTION_SYNC_RANGE.get();
        final AABB area = living.getBoundingBox().inflate(scanRange);
        // The number is anchored at 90% of the entity's height, near the top of its bounding box.
        final DINetwork.CombatPopOffPayload payload = new DINetwork.CombatPopOffPayload(
                living.getId(),
                living.getX(),
                living.getY() + living.getBbHeight() * 0.9D,
                living.getZ(),
                damage,
                crit
        );

        for (ServerPlayer player : serverLevel.getEntitiesOfClass(ServerPlayer.class, area)) {
            if (!player.connection.hasChannel(DINetwork.CombatPopOffPayload.TYPE)) continue;
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    @SubscribeEvent
    public void onEntityTickPost(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        if (!(living.level() instanceof ServerLevel serverLevel)) return;

        if (!DIServerConfig.ALLOW_POTION_EFFECTS.get()) return;

        final int interval = DIServerConfig.POTION_SYNC_INTERVAL_TICKS.get();
        // Adding the id spreads syncs across ticks. With interval 20 and id 7, the entity syncs at
        // tickCount 13, 33, 53 and so on.
        if (((living.tickCount + living.getId()) % interval) != 0) return; // staggered

        boolean has = false;
        List<DINetwork.SyncedEffect> synced = new ArrayList<>();
        for (MobEffectInstance inst : living.getActiveEffects()) {
            if (!inst.showIcon()) continue;
            // A finite effect already at zero duration is skipped; infinite effects always pass
            // this check.
            if (!inst.isInfiniteDuration() && inst.getDuration() <= 0) continue;
            has = true;
            synced.add(new DINetwork.SyncedEffect(inst.getEffect(), inst.getDuration(), inst.getAmplifier()));
        }

        // A missing entry counts as false.
        boolean hadBefore = Boolean.TRUE.equals(hadActiveEffects.get(living));
        // Entities that neither have nor had shown effects cost only the scan above.
        if (!has && !hadBefore) return; // nothing to do

        // update memory (always update so we "know" when entity no longer has them)
        if (has) hadActiveEffects.put(living, Boolean.TRUE);
        else hadActiveEffects.remove(living);

        final double range = DIServerConfig.POTION_SYNC_RANGE.get();
        final AABB area = living.getBoundingBox().inflate(range);

        final List<ServerPlayer> players = serverLevel.getEntitiesOfClass(ServerPlayer.class, area);
        if (players.isEmpty()) return;

        // The list may be empty, which tells clients the entity's shown effects have ended.
        final DINetwork.SyncPotionEffectsPayload payload = new DINetwork.SyncPotionEffectsPayload(living.getId(), synced);

        for (ServerPlayer player : players) {
            if (!player.connection.hasChannel(DINetwork.SyncPotionEffectsPayload.TYPE)) continue;
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    public static void sendPermissions(ServerPlayer player) {
        // The channel is checked first, so players without it get nothing and the config is not
        // read.
        if (!player.connection.hasChannel(DINetwork.SyncPermissionsPayload.TYPE)) return;
        final DINetwork.SyncPermissionsPayload payload = new DINetwork.SyncPermissionsPayload(
                DIServerConfig.ALLOW_PORTRAIT.get(),
                DIServerConfig.ALLOW_POTION_EFFECTS.get(),
                DIServerConfig.ALLOW_POP_OFFS.get()
        );
        PacketDistributor.sendToPlayer(player, payload);
    }
}
