/*
 * Stand-in for NeoForge's payload context (not the real loader): work handed to it runs on the
 * receiving side's main thread.
 */
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadContext {
    void enqueueWork(Runnable work);
}
