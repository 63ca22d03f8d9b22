/*
 * Stand-in for Minecraft's status effect (not the real host); it is sent over the network as its
 * registry id.
 */
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class MobEffect {
    public static final StreamCodec<RegistryFriendlyByteBuf, Holder<MobEffect>> STREAM_CODEC = StreamCodec.of(
            (buf, holder) -> buf.writeUtf(holder.key().toString()),
            buf -> BuiltInRegistries.MOB_EFFECT.get(Identifier.parse(buf.readUtf())));
}
