/*
 * Stand-in for Minecraft's chat screen (not the real host): an empty screen titled "Chat".
 */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    public ChatScreen() {
        super(Component.literal("Chat"));
    }
}
