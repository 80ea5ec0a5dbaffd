package dead.biathlonity.client.chat;

import dead.biathlonity.client.hud.FlagGlyphs;
import dead.biathlonity.client.state.PlayerTeamState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Prefixes incoming player chat with the sender's country flag glyph (see {@code FlagGlyphs.prepend}).
 *
 * <p>Once a team snapshot is known, {@link #register} vetoes each player chat line ({@code ALLOW_CHAT})
 * and re-posts it with the flag in front. Messages without a sender, or arriving before any snapshot,
 * pass through untouched.</p>
 *
 * <p>Flags come from {@link PlayerTeamState#country}, looked up by the sender's uuid.</p>
 */
@Environment(EnvType.CLIENT)
public final class ChatFlagHandler {
	private ChatFlagHandler() {
	}

	public static void register() {
		ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
			// No sender → not a player chat message; no snapshot → no countries known yet. Leave it.
			if (sender == null || !PlayerTeamState.hasSnapshot()) {
				return true;
			}

			// The lambda returns before the deferred task runs, so the prefixed text is computed
			// now, while sender and message are in hand.
			class_310 client = class_310.method_1551();
			class_2561 prefixed = FlagGlyphs.prepend(PlayerTeamState.country(sender.id()), message);
			// Veto the raw line and re-post the prefixed one, deferred with execute() so it is added
			// outside the handling of the incoming message.
			client.execute(() -> {
				// The player can be gone by the time the task runs, for example after
				// disconnecting.
				if (client.field_1724 != null) {
					client.field_1705.method_1743().method_1812(prefixed);
				}
			});
			// False drops the original line; only the re-posted copy reaches the chat.
			return false;
		});
	}
}
