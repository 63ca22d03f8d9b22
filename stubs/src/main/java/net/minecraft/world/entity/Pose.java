/*
 * Stand-in for Minecraft's entity pose (not the real host).
 */
package net.minecraft.world.entity;

public enum Pose { STANDING, FALL_FLYING }
