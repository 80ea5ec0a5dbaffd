// Stand-in for the client half of the game that loads the mod (Minecraft's client with Fabric API): the local
// player's client, its ticks, key bindings, HUD and received chat, and the payloads to and from the server.
package host;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_243;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3959;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;

public final class HostClient {
    /** Block reach of the crosshair, as the host's use and attack. */
    private static final double REACH = 5.0;
    private static boolean clientInitialized;

    private final class_310 client = new class_310();
    private final Runnable gameTick;
    private class_3222 serverPlayer;

    /**
     * The client, not yet in a world. The first one in a process runs the mod's client entrypoints, so it
     * is made after the main ones. What the local player sees goes to out as "[NAME] actionbar: …" and
     * "[NAME] chat: …". gameTick is the host's one game tick (server, then {@link #tick}), run by {@link #key}.
     */
    public HostClient(Consumer<String> out, Runnable gameTick) {
        this.gameTick = gameTick;
        client.field_1705.output = line -> out.accept("[" + client.field_1724.method_5477().getString() + "] " + line);
        synchronized (HostClient.class) {
            if (!clientInitialized) {
                clientInitialized = true;
                for (String entrypoint : HostConsole.entrypoints("client")) {
                    HostConsole.<ClientModInitializer>create(entrypoint).onInitializeClient();
                }
            }
        }
    }

    /** Calls the mod's fabric-datagen entrypoints with one generator and returns it. */
    public static FabricDataGenerator datagen() {
        FabricDataGenerator generator = new FabricDataGenerator();
        for (String entrypoint : HostConsole.entrypoints("fabric-datagen")) {
            HostConsole.<DataGeneratorEntrypoint>create(entrypoint).onInitializeDataGenerator(generator);
        }
        return generator;
    }

    public class_310 client() {
        return client;
    }

    /** Whether this server player is the one the client plays as. */
    public boolean isLocal(class_3222 player) {
        return player != null && player == serverPlayer;
    }

    /**
     * A player joined the server. With no player in the client yet it becomes the local one: the client
     * gets a world and a player of the same UUID and name, payloads start to flow both ways and the
     * client JOIN event fires. Call it before the server's JOIN event, as the game's join packet comes
     * before what the server sends on join. False when the client already has its player.
     */
    public boolean join(class_3222 player) {
        if (serverPlayer != null) return false;
        serverPlayer = player;
        client.field_1687 = new class_638(player.method_73183());
        client.field_1724 = new class_746(client, client.field_1687, player.method_5667(), player.method_5477().getString());
        client.field_1687.method_18456().add(client.field_1724);
        mirror();
        ServerPlayNetworking.hasClient = p -> p == serverPlayer;
        ServerPlayNetworking.toClient = (p, payload) -> ClientPlayNetworking.receive(payload);
        ClientPlayNetworking.toServer = payload -> ServerPlayNetworking.receive(serverPlayer, payload);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_634(), new PacketSender() {
        }, client);
        return true;
    }

    /** The local player left (call it after the server's DISCONNECT event): the client leaves its world. */
    public void leave(class_3222 player) {
        if (!isLocal(player)) return;
        ServerPlayNetworking.hasClient = p -> false;
        ClientPlayNetworking.toServer = null;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), client);
        client.method_1507(null);
        client.field_1765 = null;
        client.field_1724 = null;
        client.field_1687 = null;
        serverPlayer = null;
    }

    /**
     * One client tick: queued tasks, the player brought in line with the server's (position, look, hands,
     * game mode), the crosshair target, the client tick events and the open screen's tick.
     */
    public void tick() {
        client.runTasks();
        if (serverPlayer != null) {
            mirror();
            class_746 player = client.field_1724;
            class_243 eye = player.method_33571();
            client.field_1765 = client.field_1687.method_17742(new class_3959(eye, eye.method_1019(player.method_5720().method_1021(REACH)),
                    class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player));
        }
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
        if (client.field_1755 != null) client.field_1755.method_25393();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    private void mirror() {
        class_746 player = client.field_1724;
        player.method_5808(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321(),
                serverPlayer.method_36454(), serverPlayer.method_36455());
        player.method_6122(class_1268.field_5808, serverPlayer.method_6047().method_7972());
        player.method_6122(class_1268.field_5810, serverPlayer.method_6079().method_7972());
        player.setGameMode(serverPlayer.method_68876());
    }

    /**
     * Holds the key bindings NAME[+NAME…] (the last part of the translation key: zoom, reload, sneak, …)
     * together for the given number of game ticks, run here through the host's game tick; the keys go
     * down before the first and up after the last.
     */
    public void key(String spec, int ticks) {
        List<class_304> keys = Arrays.stream(spec.split("\\+")).map(HostClient::binding).toList();
        keys.forEach(key -> key.setKeyDown(true));
        try {
            for (int i = 0; i < ticks; i++) {
                gameTick.run();
            }
        } finally {
            keys.forEach(key -> key.setKeyDown(false));
        }
    }

    private static class_304 binding(String name) {
        return class_304.all().stream().filter(key -> key.method_1431().endsWith("." + name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown key " + name));
    }

    /** Renders every HUD callback once and returns the text drawn, in draw order. */
    public List<String> hud() {
        class_332 context = new class_332(client.method_22683().method_4486(), client.method_22683().method_4502());
        HudRenderCallback.EVENT.invoker().onHudRender(context, client.method_61966());
        return context.drawn().stream().map(class_332.Drawn::text).toList();
    }

    /** A chat line from a player reaches the client: shown unless a chat listener drops it. */
    public void chat(String senderName, String text) {
        if (serverPlayer == null) throw new IllegalArgumentException("No client player: join one first");
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + senderName).getBytes(StandardCharsets.UTF_8));
        class_2561 message = class_2561.method_43470("<" + senderName + "> " + text);
        boolean shown = ClientReceiveMessageEvents.ALLOW_CHAT.invoker().allowReceiveChatMessage(message, null,
                new GameProfile(uuid, senderName), new class_2556.class_7602(class_2561.method_43470(senderName)), Instant.now());
        if (shown) client.field_1705.method_1743().method_1812(message);
    }
}
