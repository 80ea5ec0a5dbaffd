// Stand-in for the host that loads the mod (Fabric Loader with Minecraft and an integrated server):
// starts the mod's entrypoints and a server, and takes a player's or operator's actions a line each.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1934;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class HostConsole {
    private static final long TICK_MS = 50;
    private static final double REACH = 5.0;
    private static boolean modsInitialized;

    private final MinecraftServer server;
    private final Consumer<String> out;
    private final HostClient client;
    private class_3222 current;
    private boolean stopped;

    private HostConsole(MinecraftServer server, Consumer<String> out) {
        this.server = server;
        this.out = out;
        this.client = new HostClient(out, () -> tick(1));
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--datagen")) {
            // A data generation run: the main entrypoints, then the fabric-datagen ones instead of a game.
            for (String entrypoint : entrypoints("main")) {
                HostConsole.<ModInitializer>create(entrypoint).onInitialize();
            }
            System.out.println("[host] data generation done, packs created: " + HostClient.datagen().packs().size());
            System.exit(0);
        }
        HostConsole host = start(Path.of(args.length > 0 ? args[0] : "run"), System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.stopped && (line = in.readLine()) != null) {
            host.run(line);
        }
        host.stop();
        System.exit(0);
    }

    /** Loads the mod (once per process) and starts a server whose world lives in gameDir/world. */
    public static synchronized HostConsole start(Path gameDir, Consumer<String> out) {
        FabricLoader.getInstance().setGameDir(gameDir);
        class_3244.output = (player, line) -> out.accept("[" + player.method_5477().getString() + "] " + line);
        if (!modsInitialized) {
            modsInitialized = true;
            class_2246.field_10124.method_9564(); // the game's own blocks are registered first

            for (String entrypoint : entrypoints("main")) {
                HostConsole.<ModInitializer>create(entrypoint).onInitialize();
            }
        }
        MinecraftServer server = new MinecraftServer(gameDir.resolve("world"), line -> out.accept("[console] " + line));
        HostConsole host = new HostConsole(server, out);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(), new net.minecraft.class_7157() {
        }, class_2170.class_5364.field_25421);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        return host;
    }

    /** The entrypoint class names of one kind, from every fabric.mod.json on the classpath. */
    static List<String> entrypoints(String kind) {
        List<String> names = new ArrayList<>();
        try {
            var mods = HostConsole.class.getClassLoader().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                try (InputStream in = mods.nextElement().openStream()) {
                    JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    JsonObject all = mod.getAsJsonObject("entrypoints");
                    if (all == null || !all.has(kind)) continue;
                    for (JsonElement e : all.getAsJsonArray(kind)) {
                        names.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    static <T> T create(String className) {
        try {
            // Each entrypoint must be a plain class name with an accessible no-argument
            // constructor; Fabric Loader also accepts Class::method and Class::field references
            // and entries for other language adapters, which are not handled here.
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    public MinecraftServer server() {
        return server;
    }

    public class_3222 player(String name) {
        return server.method_3760().method_14566(name);
    }

    /** Performs one action; a mistake in the action itself is printed, not thrown. */
    public void run(String line) {
        String trimmed = line.strip();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) return;
        try {
            perform(trimmed);
        } catch (IllegalArgumentException e) {
            out.accept("[host] " + e.getMessage());
        }
    }

    private void perform(String line) {
        if (line.startsWith("/")) {
            server.method_3734().method_44252(requirePlayer().method_64396(), line);
            return;
        }
        if (line.startsWith("console ")) {
            server.method_3734().method_44252(new class_2168(server, null), line.substring(8).strip());
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "join" -> join(arg(a, 1), a.length > 2 && a[2].equals("op"));
            case "leave" -> leave(requireNamed(arg(a, 1)));
            case "as" -> current = requireNamed(arg(a, 1));
            case "tp" -> requirePlayer().method_5808(num(a, 1), num(a, 2), num(a, 3),
                    a.length > 5 ? (float) num(a, 4) : requirePlayer().method_36454(),
                    a.length > 5 ? (float) num(a, 5) : requirePlayer().method_36455());
            case "setblock" -> server.method_30002().method_8652(
                    new class_2338((int) num(a, 1), (int) num(a, 2), (int) num(a, 3)), parseState(arg(a, 4)), 3);
            case "give" -> give(arg(a, 1), a.length > 2 && !a[2].equals("offhand") ? (int) num(a, 2) : 1,
                    a[a.length - 1].equals("offhand"));
            case "gamemode" -> {
                class_1934 mode = class_1934.method_8378(arg(a, 1));
                if (mode == null) throw new IllegalArgumentException("Unknown game mode " + a[1]);
                requirePlayer().method_7336(mode);
            }
            case "use" -> use(requirePlayer());
            case "attack" -> attack(requirePlayer());
            case "tick" -> tick(a.length > 1 ? (int) num(a, 1) : 1);
            case "stop" -> stop();
            case "key" -> client.key(arg(a, 1), a.length > 2 ? (int) num(a, 2) : 1);
            case "hud" -> client.hud().forEach(t -> out.accept("[hud] " + t));
            case "chat" -> client.chat(requirePlayer().method_5477().getString(), line.substring(4).strip());
            default -> throw new IllegalArgumentException("Unknown action: " + line);
        }
    }

    private void join(String name, boolean op) {
        if (player(name) != null) throw new IllegalArgumentException(name + " is already online");
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 player = new class_3222(server, server.method_30002(), uuid, name);
        player.setOpLevel(op ? 4 : 0);
        server.method_3760().loadPlayerData(player);
        server.method_3760().method_14571().add(player);
        current = player;
        client.join(player);
        // Only JOIN fires on the server side here; in the game Fabric API fires
        // ServerPlayConnectionEvents.INIT for the player's handler before JOIN.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, new net.fabricmc.fabric.api.networking.v1.PacketSender() {
        }, server);
    }

    private void leave(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        server.method_3760().savePlayerData(player);
        server.method_3760().method_14571().remove(player);
        client.leave(player);
        if (current == player) current = null;
    }

    private void give(String id, int count, boolean offhand) {
        class_1792 item = class_7923.field_41178.method_17966(class_2960.method_60654(id))
                .orElseThrow(() -> new IllegalArgumentException("Unknown item " + id));
        class_1799 stack = new class_1799(item, count);
        // Like the game's /give: the selected slot if it is free, else the first free slot.
        if (offhand) {
            requirePlayer().method_5673(class_1304.field_6171, stack);
        } else if (!requirePlayer().method_31548().method_7394(stack)) {
            // A full inventory is an error here, while the game's /give drops what does not fit as
            // an item at the player's position.
            throw new IllegalArgumentException("The inventory is full");
        }
    }

    /** Right click: on the block looked at first, then in the air; main hand, then off hand. */
    private void use(class_3222 player) {
        // No Fabric UseBlockCallback or UseItemCallback fires here, while in the game a right
        // click passes through both.
        class_3965 hit = lookedAtBlock(player);
        for (class_1268 hand : class_1268.values()) {
            class_1799 stack = player.method_5998(hand);
            if (stack.method_7960()) continue;
            class_1269 result = class_1269.field_5811;
            if (hit.method_17783() == class_239.class_240.field_1332) {
                result = stack.method_7909().method_7884(new class_1838(player, hand, hit));
            }
            if (result == class_1269.field_5811) {
                result = stack.method_7909().method_7836(player.method_73183(), player, hand);
            }
            if (result != class_1269.field_5811) return;
        }
    }

    /** Left click on the block looked at. */
    private void attack(class_3222 player) {
        class_3965 hit = lookedAtBlock(player);
        if (hit.method_17783() != class_239.class_240.field_1332) return;
        // The callback fires here for the server player only; in the game Fabric API invokes
        // AttackBlockCallback from the client's left click as well as on the server.
        class_1269 result = AttackBlockCallback.EVENT.invoker().interact(player, player.method_73183(), class_1268.field_5808,
                hit.method_17777(), hit.method_17780());
        if (result == class_1269.field_5811 && player.method_68878()) {
            player.method_73183().method_8652(hit.method_17777(), class_2246.field_10124.method_9564(), 3);
        }
    }

    private class_3965 lookedAtBlock(class_3222 player) {
        class_243 eye = player.method_33571();
        return player.method_73183().method_17742(new class_3959(eye, eye.method_1019(player.method_5720().method_1021(REACH)),
                class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player));
    }

    /** N game ticks at the game's pace, 20 a second. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            long next = System.currentTimeMillis() + TICK_MS;
            server.runTasks();
            ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server);
            server.method_30002().method_18765(() -> true);
            for (class_3222 player : server.method_3760().method_14571()) {
                player.method_5773();
            }
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            // Client and server tick in one thread here, with one client tick after each server
            // tick; in the game the integrated server runs on its own thread and the client ticks
            // at its own pace.
            client.tick();
            long wait = next - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Shuts down as the game does: the stopping event first, then the players are disconnected, then the stopped event. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        server.markStopping();
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        for (class_3222 player : List.copyOf(server.method_3760().method_14571())) {
            leave(player);
        }
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        out.accept("[host] server stopped");
    }

    private class_2680 parseState(String spec) {
        int bracket = spec.indexOf('[');
        String id = bracket < 0 ? spec : spec.substring(0, bracket);
        class_2248 block = class_7923.field_41175.method_17966(class_2960.method_60654(id))
                .orElseThrow(() -> new IllegalArgumentException("Unknown block " + id));
        class_2680 state = block.method_9564();
        if (bracket < 0) return state;
        String props = spec.substring(bracket + 1, spec.endsWith("]") ? spec.length() - 1 : spec.length());
        for (String pair : props.split(",")) {
            String[] kv = pair.split("=", 2);
            class_2769<?> property = state.method_11656().keySet().stream()
                    .filter(p -> p.method_11899().equals(kv[0].strip())).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException(id + " has no property " + kv[0]));
            state = with(state, property, kv.length > 1 ? kv[1].strip() : "");
        }
        return state;
    }

    private static <T extends Comparable<T>> class_2680 with(class_2680 state, class_2769<T> property, String value) {
        T parsed = property.method_11900(value)
                .orElseThrow(() -> new IllegalArgumentException("Bad value " + value + " for " + property.method_11899()));
        return state.method_11657(property, parsed);
    }

    private class_3222 requirePlayer() {
        if (current == null) throw new IllegalArgumentException("No player: join one first");
        return current;
    }

    private class_3222 requireNamed(String name) {
        class_3222 player = player(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private static String arg(String[] a, int i) {
        if (a.length <= i) throw new IllegalArgumentException("Missing argument for " + a[0]);
        return a[i];
    }

    private static double num(String[] a, int i) {
        try {
            return Double.parseDouble(arg(a, i));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a number: " + a[i]);
        }
    }
}
