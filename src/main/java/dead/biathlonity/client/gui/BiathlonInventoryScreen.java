package dead.biathlonity.client.gui;

import dead.biathlonity.client.state.TimerHudState;
import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.networking.c2s.ChangeAmmoPayload;
import dead.biathlonity.registry.ModItems;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_10799;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Biathlon loadout screen: a 9-slot row whose first cell shows the stored magazine (slot 3) and whose
 * second cell shows the stored extra ammo (slot 4). The game is not paused while it is open.
 */
@Environment(EnvType.CLIENT)
public class BiathlonInventoryScreen extends class_437 {
	private static final class_2960 SLOT_TEXTURE = class_2960.method_60656("textures/gui/sprites/container/slot.png");
	private static final class_2960 MISSING_ICON = class_2960.method_60655("biathlonity", "textures/item/missing.png");
	private static final int SLOTS = 9;
	private static final int SLOT_PITCH = 20;
	private static final int SLOT_SIZE = 18;
	private static final int ROW_WIDTH = SLOTS * SLOT_PITCH;

	public BiathlonInventoryScreen() {
		super(class_2561.method_43471("screen.biathlonity.inventory"));
	}

	// Gameplay keeps running while this screen is open.
	@Override
	public boolean method_25421() {
		return false;
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		PlayerData data = field_22787 != null && field_22787.field_1724 != null
			? PlayerDataHandler.getPlayerData(field_22787.field_1724) : null;
		// Close as soon as biathlon mode is off.
		if (data == null || !data.isBiathlonMode()) {
			method_25419();
			return;
		}

		// Centres the row: with 9 slots at a 20-pixel pitch the row is 180 wide, so left is half
		// the screen width minus 90.
		int left = field_22789 / 2 - ROW_WIDTH / 2;
		int top = field_22790 / 2 - SLOT_SIZE / 2;
		context.method_27534(field_22793, field_22785, field_22789 / 2, top - 26, 0xFFFFFFFF);
		context.method_25294(left - 6, top - 6, left + ROW_WIDTH + 6, top + SLOT_SIZE + 6, 0xC0101010);

		boolean locked = TimerHudState.isAmmoLocked();
		for (int i = 0; i < SLOTS; i++) {
			int x = left + i * SLOT_PITCH;
			// The slot sprite is 18 pixels and is drawn one pixel up and left, so the 16-pixel
			// item sits inside its border.
			context.method_25290(class_10799.field_56883, SLOT_TEXTURE, x - 1, top - 1, 0, 0, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE);
			if (i == 0) {
				drawAmmo(context, data.getBiathlonStack(3), ModItems.RIFLE_MAGAZINE, x, top, locked);
			} else if (i == 1) {
				// Extra ammo is also locked while it is disabled.
				drawAmmo(context, data.getBiathlonStack(4), ModItems.EXTRA_AMMO, x, top,
					locked || !TimerHudState.isExtraAmmoEnabled());
			}
		}
		context.method_27534(field_22793, class_2561.method_43471("screen.biathlonity.close_hint"),
			field_22789 / 2, top + SLOT_SIZE + 18, 0xFFAAAAAA);
	}

	private void drawAmmo(class_332 context, class_1799 stored, class_1792 emptyItem, int x, int y, boolean locked) {
		boolean empty = stored.method_7960();
		// An empty stored stack shows the item type as a placeholder, so the cell is never blank.
		class_1799 visual = empty ? new class_1799(emptyItem) : stored;
		context.method_51427(visual, x, y);
		context.method_51431(field_22793, visual, x, y);
		if (locked) {
			// The overlay is drawn after the item, covering it to mark the slot as locked.
			context.method_25290(class_10799.field_56883, MISSING_ICON, x, y, 0, 0, 16, 16, 16, 16);
		}
	}

	// Left click adds to the clicked ammo stack, right click removes from it; shift moves a full stack.
	@Override
	public boolean method_25402(class_11909 click, boolean doubled) {
		int left = field_22789 / 2 - ROW_WIDTH / 2;
		int top = field_22790 / 2 - SLOT_SIZE / 2;
		// Division rounded down maps an x coordinate to a cell, for example 45 pixels right of
		// left gives cell 2. Clicks left of the row give a negative cell, which the bounds checks
		// below keep out.
		int index = (int) Math.floor((click.comp_4798() - left) / SLOT_PITCH);
		// Only left or right clicks inside the row's vertical band, with a one-pixel margin
		// matching the slot border, on cells 0 or 1 are handled here; anything else goes to the
		// default handling.
		if ((click.method_74245() != 0 && click.method_74245() != 1)
			|| !(click.comp_4799() >= top - 1 && click.comp_4799() < top + SLOT_SIZE + 1)
			|| index < 0 || index >= SLOTS
			|| (index != 0 && index != 1)) {
			return super.method_25402(click, doubled);
		}
		// A locked click is still consumed, so it does nothing rather than fall through.
		if (TimerHudState.isAmmoLocked()) return true;
		if (index == 1 && !TimerHudState.isExtraAmmoEnabled()) return true;

		// Bit 1 of the modifiers is shift.
		boolean shift = (click.comp_4800().comp_4797() & 1) != 0;
		// Row cell 0 holds stored slot 3, cell 1 stored slot 4.
		int slot = index == 0 ? 3 : 4;
		class_1799 probe = new class_1799(index == 0
			? ModItems.RIFLE_MAGAZINE : ModItems.EXTRA_AMMO);
		// A stack of the matching item gives the amount a shift click moves.
		int full = probe.method_7914();
		// Left adds and right removes: one item, or a full stack with shift. The server gets only
		// the slot and the signed change.
		int delta = click.method_74245() == 0 ? (shift ? full : 1) : (shift ? -full : -1);
		ClientPlayNetworking.send(new ChangeAmmoPayload(slot, delta));
		return true;
	}

	// The inventory key closes this screen.
	@Override
	public boolean method_25404(class_11908 input) {
		// Matches the input against the inventory key binding, so the same key that opens the
		// screen also closes it.
		if (field_22787 != null && field_22787.field_1690.field_1822.method_1417(input)) {
			method_25419();
			return true;
		}
		return super.method_25404(input);
	}

	// Close once the player is gone or biathlon mode is off.
	@Override
	public void method_25393() {
		// The per-tick check closes the screen even when no frame is rendered.
		PlayerData data = field_22787 != null && field_22787.field_1724 != null
			? PlayerDataHandler.getPlayerData(field_22787.field_1724) : null;
		if (data == null || !data.isBiathlonMode()) {
			method_25419();
		}
	}

	@Override
	public void method_25419() {
		// Setting the screen to null returns to gameplay.
		if (field_22787 != null) field_22787.method_1507(null);
	}
}
