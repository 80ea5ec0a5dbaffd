package dead.biathlonity.client.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11719;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

/**
 * Text-component helpers for the {@code biathlonity:flags} font: each flag is a single private-use
 * glyph drawn in white, which can be put in front of any text ({@link #prepend}, used for chat).
 */
@Environment(EnvType.CLIENT)
public final class FlagGlyphs {
	/** The sprite font ({@code assets/biathlonity/font/flags.json}). */
	private static final class_2960 FONT = class_2960.method_60655("biathlonity", "flags");

	/** {@link CountryFlag} index 0 sits here in the PUA; each enum ordinal is the next code point. */
	private static final char FIRST_GLYPH = '\uE000';

	private FlagGlyphs() {
	}

	/** A bare flag component in the flags font, coloured white. */
	public static class_5250 prefix(CountryFlag flag) {
		// The code point is the first glyph plus the ordinal, for example GER at ordinal 1 gives
		// U+E001. The font must list glyphs in enum order.
		char glyph = (char) (FIRST_GLYPH + flag.ordinal());
		// White keeps the flag from taking on the colour of the surrounding chat text.
		return class_2561.method_43470(String.valueOf(glyph))
			.method_10862(class_2583.field_24360.method_27704(new class_11719.class_11721(FONT)).method_10977(class_124.field_1068));
	}

	/**
	 * Puts {@code senderCountry}'s flag (blank or unknown → neutral {@link CountryFlag#UN}) and a space
	 * in front of a message: {@code [flag] [original]}.
	 */
	public static class_2561 prepend(String senderCountry, class_2561 message) {
		// An empty root holds the flag, a space and the original, so the message keeps its own
		// style apart from the flag's font.
		return class_2561.method_43473()
			.method_10852(prefix(CountryFlag.orUn(senderCountry)))
			.method_10852(class_2561.method_43470(" "))
			.method_10852(message);
	}
}
