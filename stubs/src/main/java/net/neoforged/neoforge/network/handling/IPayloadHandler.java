/*
 * Stand-in for NeoForge's payload handler (not the real loader).
 */
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
