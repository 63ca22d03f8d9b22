/*
 * Stand-in for Minecraft's spawn reason (not the real host).
 */
package net.minecraft.world.entity;

public enum EntitySpawnReason { COMMAND, LOAD }
