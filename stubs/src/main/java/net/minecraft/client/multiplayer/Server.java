// Plain stand-in for the game class net.minecraft.client.multiplayer.Server: the server the client talks to, played inside the client: its players, its commands and its replies.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;

import org.jetbrains.annotations.Nullable;

public class Server {
    public record Command(String name, String usage, String description) {
        public boolean whisper() {
            return name.equals("tell") || name.equals("msg") || name.equals("w");
        }
    }

    private static final List<Command> COMMANDS = List.of(
            new Command("help", "[<command>]", "Shows the commands, or how to use one"),
            new Command("list", "", "Lists the players online"),
            new Command("me", "<action>", "Tells everyone what you are doing"),
            new Command("msg", "<targets> <message>", "Sends a private message to a player"),
            new Command("tell", "<targets> <message>", "Sends a private message to a player"),
            new Command("w", "<targets> <message>", "Sends a private message to a player"));
    private static final int ERROR = 0xFF5555;

    private final Minecraft minecraft;
    private final Map<String, GameProfile> players = new LinkedHashMap<>();
    private final List<Runnable> replies = new ArrayList<>();
    @Nullable
    private GameProfile self;
    private boolean dropNext;

    public Server(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public List<Command> commands() {
        return COMMANDS;
    }

    @Nullable
    public Command command(String name) {
        for (Command command : COMMANDS) if (command.name().equals(name)) return command;
        return null;
    }

    public List<String> playerNames() {
        return List.copyOf(players.keySet());
    }

    public ClientboundLoginPacket login(String name) {
        self = online(name);
        replies.clear();
        dropNext = false;
        return new ClientboundLoginPacket(self);
    }

    public GameProfile online(String name) {
        return players.computeIfAbsent(name, n -> new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + n).getBytes(StandardCharsets.UTF_8)), n));
    }

    // What others say: it reaches the client now.

    public void chatFrom(String name, String text) {
        deliver(online(name), text, bound(ChatType.CHAT, name));
    }

    public void whisperFrom(String name, String text) {
        deliver(online(name), text, bound(ChatType.MSG_COMMAND_INCOMING, name));
    }

    /** Disguised chat names its sender without bringing a player online. */
    public void disguisedFrom(String name, Component message) {
        minecraft.getChatListener().handleDisguisedChatMessage(message,
                bound(ChatType.CHAT, name));
    }

    public void system(Component message) {
        minecraft.getChatListener().handleSystemMessage(message);
    }

    public void dropNext() {
        dropNext = true;
    }

    private static ChatType.Bound bound(ChatType type, String name) {
        return new ChatType.Bound(type, Component.literal(name), null);
    }

    private void deliver(GameProfile sender, String text, ChatType.Bound bound) {
        PlayerChatMessage message = new PlayerChatMessage(sender.id(), text, Instant.ofEpochMilli(Util.getEpochMillis()));
        minecraft.getChatListener().handleChatMessage(message, sender, bound);
    }

    // What the client sends: answered at the next tick.

    public void receiveChat(String text) {
        if (dropped()) return;
        GameProfile me = self;
        replies.add(() -> deliver(me, text, bound(ChatType.CHAT, me.name())));
    }

    public void receiveCommand(String line) {
        if (dropped()) return;
        GameProfile me = self;
        replies.add(() -> run(me, line));
    }

    private boolean dropped() {
        boolean drop = dropNext || self == null;
        dropNext = false;
        return drop;
    }

    public void tick() {
        List<Runnable> now = new ArrayList<>(replies);
        replies.clear();
        now.forEach(Runnable::run);
    }

    private void run(GameProfile me, String line) {
        String[] words = line.trim().split(" ", 3);
        Command command = command(words[0]);
        if (command == null) {
            error("Unknown or incomplete command: " + words[0]);
        } else if (command.whisper()) {
            if (words.length < 3 || words[2].isBlank()) {
                error("Incomplete command: /" + command.name() + " " + command.usage());
            } else if (!players.containsKey(words[1])) {
                error("No player was found");
            } else {
                GameProfile to = players.get(words[1]);
                deliver(me, words[2], new ChatType.Bound(ChatType.MSG_COMMAND_OUTGOING,
                        Component.literal(me.name()), Component.literal(to.name())));
                if (to.equals(me)) {
                    deliver(me, words[2], bound(ChatType.MSG_COMMAND_INCOMING, me.name()));
                }
            }
        } else if (command.name().equals("me")) {
            String action = line.trim().substring(2).trim();
            if (action.isEmpty()) error("Incomplete command: /me <action>");
            else deliver(me, action, bound(ChatType.EMOTE_COMMAND, me.name()));
        } else if (command.name().equals("list")) {
            system(Component.literal("There are " + players.size() + " players online: " + String.join(", ", players.keySet())));
        } else if (words.length > 1) {
            Command asked = command(words[1]);
            if (asked == null) error("Unknown command: " + words[1]);
            else system(Component.literal("/" + asked.name() + (asked.usage().isEmpty() ? "" : " " + asked.usage())
                    + ": " + asked.description()));
        } else {
            List<String> all = new ArrayList<>();
            for (Command c : COMMANDS) all.add("/" + c.name() + (c.usage().isEmpty() ? "" : " " + c.usage()));
            system(Component.literal("Commands: " + String.join(", ", all)));
        }
    }

    private void error(String text) {
        system(Component.literal(text).setStyle(Style.EMPTY.withColor(ERROR)));
    }
}
