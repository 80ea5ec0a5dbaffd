// Stand-in for Fabric API's ClientReceiveMessageEvents: the chat events this mod listens to.
package net.fabricmc.fabric.api.client.message.v1;

import com.mojang.authlib.GameProfile;

import java.time.Instant;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_7471;

public final class ClientReceiveMessageEvents {
    /** False from any listener drops the chat line; later listeners are not asked. */
    public static final Event<AllowChat> ALLOW_CHAT = Event.create(l -> (m, s, p, t, i) -> {
        for (AllowChat x : l) {
            if (!x.allowReceiveChatMessage(m, s, p, t, i)) return false;
        }
        return true;
    });

    private ClientReceiveMessageEvents() {
    }

    public interface AllowChat {
        boolean allowReceiveChatMessage(class_2561 message, class_7471 signedMessage, GameProfile sender,
                                        class_2556.class_7602 params, Instant receptionTimestamp);
    }
}
