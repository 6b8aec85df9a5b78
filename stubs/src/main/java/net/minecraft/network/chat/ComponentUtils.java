// Plain stand-in for the game class net.minecraft.network.chat.ComponentUtils: turns a brigadier Message into a Component.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public final class ComponentUtils {
    private ComponentUtils() {
    }

    public static Component fromMessage(Message message) {
        return message instanceof Component component ? component : Component.literal(message.getString());
    }
}
