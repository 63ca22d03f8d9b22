/*
 * Stand-in for Minecraft's basic codecs (not the real host): booleans as one byte, var-ints,
 * doubles, floats, and lists with a size cap.
 */
package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<RegistryFriendlyByteBuf, Boolean> BOOL =
            StreamCodec.of((buf, v) -> buf.source().writeBoolean(v), buf -> buf.source().readBoolean());
    public static final StreamCodec<RegistryFriendlyByteBuf, Integer> VAR_INT =
            StreamCodec.of(RegistryFriendlyByteBuf::writeVarInt, RegistryFriendlyByteBuf::readVarInt);
    public static final StreamCodec<RegistryFriendlyByteBuf, Double> DOUBLE =
            StreamCodec.of((buf, v) -> buf.source().writeDouble(v), buf -> buf.source().readDouble());
    public static final StreamCodec<RegistryFriendlyByteBuf, Float> FLOAT =
            StreamCodec.of((buf, v) -> buf.source().writeFloat(v), buf -> buf.source().readFloat());

    /** A var-int size then each element; a list longer than maxSize is refused both ways. */
    public static <B extends RegistryFriendlyByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return element -> StreamCodec.of((buf, list) -> {
            if (list.size() > maxSize) throw new IllegalArgumentException("list of " + list.size() + " > " + maxSize);
            buf.writeVarInt(list.size());
            for (V v : list) element.encode(buf, v);
        }, buf -> {
            int size = buf.readVarInt();
            if (size > maxSize) throw new IllegalArgumentException("list of " + size + " > " + maxSize);
            List<V> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) list.add(element.decode(buf));
            return list;
        });
    }

    private ByteBufCodecs() {}
}
