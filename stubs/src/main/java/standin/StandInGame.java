/*
 * Stand-in for the running game (not the real Minecraft): one server level with its players and
 * entities and, on the client side, the game client with its level of entity copies. Its public
 * methods are the host-side calls that a run or a test drives: join, spawn, look, tick, attack,
 * render a frame, open a screen, click, drag, release, press a key, run a command, leave.
 */
package standin;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.joml.Quaternionf;

public final class StandInGame {
    /** What one frame drew: the GUI (HUD layers, then the open screen) and the level's texts. */
    public record Frame(GuiGraphicsExtractor gui, SubmitNodeCollector level) {
    }

    public final MinecraftServer server = new MinecraftServer();
    /** The game client, or null on a dedicated server. */
    public final Minecraft mc;
    private final List<Identifier> layerOrder;
    private final Map<Identifier, GuiLayer> layers;
    private ServerPlayer localPlayer;
    private double mouseX, mouseY;
    public float partialTick = 1f;

    StandInGame(Minecraft mc, List<Identifier> layerOrder, Map<Identifier, GuiLayer> layers) {
        this.mc = mc;
        this.layerOrder = layerOrder;
        this.layers = layers;
        if (mc != null) mc.level = new ClientLevel();
    }

    public ServerLevel level() {
        return server.overworld();
    }

    /** The client's copy of a server entity. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> T client(T serverEntity) {
        return (T) mc.level.getEntity(serverEntity.getId());
    }

    /** The game's own client joins with every payload channel it registered (a new client level after a logout). */
    public ServerPlayer joinLocal(String name, double x, double y, double z) {
        if (mc.level == null) mc.level = new ClientLevel();
        ServerPlayer player = newPlayer(name, PayloadRegistrar.registered().keySet(), this::toClient);
        LocalPlayer local = new LocalPlayer(mc.level, name);
        local.setId(player.getId());
        mc.level.addFreshEntity(local);
        mc.player = local;
        localPlayer = player;
        moveTo(player, x, y, z);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Another player joins; its client is elsewhere, so the connection only records payloads. */
    public ServerPlayer joinRemote(String name, boolean withMod, double x, double y, double z) {
        ServerPlayer player = newPlayer(name, withMod ? PayloadRegistrar.registered().keySet() : Set.of(), null);
        moveTo(player, x, y, z);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    private ServerPlayer newPlayer(String name, Set<CustomPacketPayload.Type<?>> channels,
                                   java.util.function.Consumer<CustomPacketPayload> client) {
        ServerPlayer player = new ServerPlayer(level(), name, new ServerGamePacketListenerImpl(channels, client));
        level().addFreshEntity(player);
        server.getPlayerList().getPlayers().add(player);
        if (mc != null && client == null) mc.level.addFreshEntity(copyOf(player));
        return player;
    }

    @SuppressWarnings("unchecked")
    private <T extends CustomPacketPayload> void toClient(T payload) {
        var registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.registered().get(payload.type());
        IPayloadHandler<T> handler = registration.handler();
        handler.handle(payload, mc::execute);
    }

    public <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level(), EntitySpawnReason.COMMAND);
        entity.setPos(x, y, z);
        level().addFreshEntity(entity);
        if (mc != null) mc.level.addFreshEntity(copyOf(entity));
        return entity;
    }

    private Entity copyOf(Entity entity) {
        Entity copy = entity instanceof Player
                ? new Player(mc.level, entity.getDisplayName().getString()) {}
                : entity.getType().create(mc.level, EntitySpawnReason.LOAD);
        copy.setId(entity.getId());
        copy.setPos(entity.getX(), entity.getY(), entity.getZ());
        copy.setRot(entity.getYRot(), entity.getXRot());
        return copy;
    }

    public void moveTo(Entity entity, double x, double y, double z) {
        entity.setPos(x, y, z);
        Entity copy = mc != null ? client(entity) : null;
        if (copy != null) copy.setPos(x, y, z);
    }

    /** Turns the local player's eyes toward a point. */
    public void lookAt(Vec3 point) {
        Vec3 d = point.subtract(mc.player.getEyePosition(1f));
        float yRot = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float xRot = (float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
        mc.player.setRot(yRot, xRot);
        localPlayer.setRot(yRot, xRot);
    }

    /** A solid block with its corner at x, y, z, in both levels. */
    public void placeBlock(int x, int y, int z) {
        AABB box = new AABB(x, y, z, x + 1, y + 1, z + 1);
        level().blocks.add(box);
        if (mc != null) mc.level.blocks.add(box);
    }

    /** One game tick: the server's entities, then the client's copies, queued work and tick event. */
    public void tick() {
        ServerLevel level = level();
        level.gameTime++;
        for (Entity entity : level.getAllEntities()) {
            entity.tickCount++;
            if (entity instanceof LivingEntity living) {
                living.tickEffects();
                if (living.hurtTime > 0) living.hurtTime--;
            }
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            // A dead entity other than a player leaves the level in the same tick it is found
            // dead, whereas vanilla keeps a dying living entity for its death animation first.
            if (!entity.isAlive() && !(entity instanceof Player)) level.removeEntity(entity);
        }
        if (mc == null) return;
        syncClient();
        mc.runTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Copies what the server sends of each entity to its client copy. */
    private void syncClient() {
        ClientLevel clientLevel = mc.level;
        clientLevel.gameTime = level().gameTime;
        for (Entity copy : clientLevel.getAllEntities()) {
            if (level().getEntity(copy.getId()) == null) clientLevel.removeEntity(copy);
        }
        for (Entity entity : level().getAllEntities()) {
            Entity copy = clientLevel.getEntity(entity.getId());
            if (copy == null) clientLevel.addFreshEntity(copy = copyOf(entity));
            if (entity != localPlayer) {
                copy.setPos(entity.getX(), entity.getY(), entity.getZ());
                copy.setRot(entity.getYRot(), entity.getXRot());
            }
            copy.setCustomName(entity instanceof Player ? null : entity.getCustomName());
            copy.invisible = entity.invisible;
            if (entity instanceof LivingEntity living && copy instanceof LivingEntity livingCopy) {
                livingCopy.setHealth(living.getHealth());
                livingCopy.setAbsorptionAmount(living.getAbsorptionAmount());
                livingCopy.setBaby(living.isBaby());
                livingCopy.hurtTime = living.hurtTime;
                livingCopy.setLastHurtByMob(living.getLastHurtByMob() == null ? null
                        : (LivingEntity) clientLevel.getEntity(living.getLastHurtByMob().getId()));
            }
            if (entity instanceof Mob mob) ((Mob) copy).setAggressive(mob.isAggressive());
            if (entity instanceof Enderman enderman) {
                ((Enderman) copy).angry = enderman.angry;
                ((Enderman) copy).creepy = enderman.creepy;
            }
        }
    }

    public void tick(int times) {
        for (int i = 0; i < times; i++) tick();
    }

    /**
     * A player's melee attack. For the local player the client posts AttackEntityEvent first and
     * its movement state decides the vanilla critical hit; a critical hit deals 1.5 times damage.
     */
    public void attack(ServerPlayer attacker, LivingEntity target, float damage) {
        if (attacker == localPlayer) {
            LocalPlayer local = mc.player;
            if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(local, client(target))).isCanceled()) return;
            attacker.fallDistance = local.fallDistance;
            attacker.onGround = local.onGround;
            attacker.climbing = local.climbing;
            attacker.inWater = local.inWater;
            attacker.passenger = local.passenger;
            attacker.sprinting = local.sprinting;
            attacker.attackStrength = local.attackStrength;
        }
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(attacker, target)).isCanceled()) return;
        // Unlike vanilla, blindness on the attacker does not prevent a critical hit here.
        boolean vanillaCrit = attacker.fallDistance > 0 && !attacker.onGround() && !attacker.onClimbable()
                && !attacker.isInWater() && !attacker.isPassenger() && attacker.getAttackStrengthScale(0.5f) > 0.9f
                && !attacker.isSprinting();
        boolean crit = NeoForge.EVENT_BUS.post(new CriticalHitEvent(attacker, target, vanillaCrit)).isCriticalHit();
        hurt(target, new DamageSource(attacker, attacker), crit ? damage * 1.5f : damage);
    }

    /** A player's arrow hits the target. */
    public void shoot(ServerPlayer shooter, LivingEntity target, float damage, boolean critArrow) {
        // The arrow is only created, never added to the level or moved, so the hit lands at once
        // with the given damage, whereas vanilla derives arrow damage from the arrow's flight
        // speed.
        Arrow arrow = EntityTypes.ARROW.create(level(), EntitySpawnReason.COMMAND);
        arrow.setCritArrow(critArrow);
        hurt(target, new DamageSource(shooter, arrow), damage);
    }

    /** Applies damage (absorption first), then posts LivingDamageEvent.Post. */
    public void hurt(LivingEntity target, DamageSource source, float amount) {
        // No armor, enchantments, resistance or invulnerability ticks apply, unlike vanilla, which
        // reduces the amount and ignores most repeat hits while the target is still invulnerable.
        float absorbed = Math.min(target.getAbsorptionAmount(), amount);
        target.setAbsorptionAmount(target.getAbsorptionAmount() - absorbed);
        target.setHealth(target.getHealth() - (amount - absorbed));
        target.hurtTime = target.hurtDuration;
        if (source.getEntity() instanceof LivingEntity attacker) target.setLastHurtByMob(attacker);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(target, source, amount));
    }

    /** Runs a command as a source with the given permission level; the source keeps the replies. */
    public CommandSourceStack runCommand(String command, int permissionLevel) {
        CommandSourceStack source = new CommandSourceStack(server, permissionLevel);
        try {
            server.getDispatcher().execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
        return source;
    }

    /** Draws one frame: the level (extract, then submit) and the GUI layers, then the open screen. */
    public Frame renderFrame() {
        // The partial tick comes from the public field, 1 by default, not from real frame timing
        // as in the game.
        DeltaTracker delta = new DeltaTracker(partialTick);
        LocalPlayer player = mc.player;
        Vec3 eye = player.getEyePosition(partialTick);
        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = eye;
        state.cameraRenderState.orientation = new Quaternionf()
                .rotationYXZ((float) Math.toRadians(-player.getYRot()), (float) Math.toRadians(player.getXRot()), 0f);
        NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(state, new Camera(eye, player), delta));
        SubmitNodeCollector collector = new SubmitNodeCollector(eye);
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(state, collector, new PoseStack()));

        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        for (Identifier id : layerOrder) {
            if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(id)).isCanceled()) continue;
            GuiLayer layer = layers.get(id);
            if (layer != null) layer.render(graphics, delta);
            else graphics.layer(id);
        }
        Screen screen = mc.gui.screen();
        if (screen != null) screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, partialTick);
        return new Frame(graphics, collector);
    }

    public void openScreen(Screen screen) {
        mc.gui.setScreen(screen);
    }

    /** The mod list's config button: opens the screen the mod's IConfigScreenFactory gives. */
    public void openModConfig(String modId) {
        var container = ModList.get().getModContainerById(modId).orElseThrow();
        IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        openScreen(factory.createScreen(container, mc.gui.screen()));
    }

    public boolean click(double x, double y) {
        mouseX = x;
        mouseY = y;
        return mc.gui.screen().mouseClicked(new MouseButtonEvent(x, y, 0), false);
    }

    public boolean drag(double x, double y) {
        double dx = x - mouseX, dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        return mc.gui.screen().mouseDragged(new MouseButtonEvent(x, y, 0), dx, dy);
    }

    public boolean release(double x, double y) {
        mouseX = x;
        mouseY = y;
        return mc.gui.screen().mouseReleased(new MouseButtonEvent(x, y, 0));
    }

    /** A key press: to the open screen, or, in game, to the key mappings bound to it. */
    public void pressKey(int keyCode) {
        Screen screen = mc.gui.screen();
        if (screen != null) screen.keyPressed(new KeyEvent(keyCode, 0, 0));
        else KeyMapping.click(keyCode);
    }

    /** The client leaves the world. */
    public void logout() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        mc.player = null;
        mc.level = null;
    }
}
