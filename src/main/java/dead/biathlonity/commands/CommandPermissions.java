package dead.biathlonity.commands;

import java.util.function.Predicate;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.class_12094;
import net.minecraft.class_2168;

/**
 * Fabric permission nodes for slash commands. Use with LuckPerms or other {@code fabric-permissions-api} providers.
 */
public final class CommandPermissions {

	private CommandPermissions() {
	}

	/** View live timer data. All players by default. */
	public static final String VIEW = "biathlonity.command.race.view";
	/** Write permission for timer controls. */
	public static final String MANAGE = "biathlonity.command.race.manage";
	/** Read-only timer observer mode. */
	public static final String OBSERVE = "biathlonity.command.race.observe";
	/** Practice-specific manual timing controls. */
	public static final String PRACTICE = "biathlonity.command.practice";
	/** Mark a practice time DNF. All players by default. */
	public static final String DNF = "biathlonity.command.dnf";

	/**
	 * Granted to everyone when no permission provider gives an answer.
	 */
	public static Predicate<class_2168> view() {
		return Permissions.require(VIEW, true);
	}

	/**
	 * With no explicit grant, this falls back to the permission level given by
	 * class_12094.field_63198 instead of a blanket allow.
	 */
	public static Predicate<class_2168> manage() {
		return Permissions.require(MANAGE, class_12094.field_63198);
	}

	public static Predicate<class_2168> observe() {
		return Permissions.require(OBSERVE, class_12094.field_63198);
	}

	public static Predicate<class_2168> practice() {
		return Permissions.require(PRACTICE, class_12094.field_63198);
	}

	/**
	 * Allowed by default like view(); the two-argument form with true permits everyone unless a
	 * provider denies it.
	 */
	public static Predicate<class_2168> dnf() {
		return Permissions.require(DNF, true);
	}
}
