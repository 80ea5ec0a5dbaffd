// Stand-in for Fabric API's ServerPlayNetworking: receivers by payload id, and sends that cross the wire codecs.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    /** Which players have a client that listens, and where their payloads go; the host sets both. */
    public static Predicate<class_3222> hasClient = player -> false;
    public static BiConsumer<class_3222, class_8710> toClient = (player, payload) -> { };

    private ServerPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.comp_2242(), handler) == null;
    }

    /**
     * Ignores the id; Fabric API checks that the client registered a receiver for that payload.
     */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        return hasClient.test(player);
    }

    public static void send(class_3222 player, class_8710 payload) {
        class_8710 decoded = PayloadTypeRegistry.playS2C().roundTrip(payload);
        // Fabric API sends without consulting canSend; here a player with no listening client gets
        // nothing.
        if (hasClient.test(player)) toClient.accept(player, decoded);
    }

    /** A payload from a player's client, decoded, handed to its receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_3222 player, T payload) {
        T decoded = PayloadTypeRegistry.playC2S().roundTrip(payload);
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (handler == null) return;
        handler.receive(decoded, new Context() {
            @Override
            public MinecraftServer server() {
                return player.method_5682();
            }

            @Override
            public class_3222 player() {
                return player;
            }
        });
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        class_3222 player();
    }
}
