package dead.biathlonity.client.hud;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

/**
 * Country flag for a three-letter country code. The enum constant is the code itself, so
 * {@link #byAlpha3} is a straight lookup; {@code alpha2} names the flag texture in
 * {@code textures/gui/hud/flags}. {@link #orUn} folds any unknown or empty code to the
 * {@link #UN} neutral flag.
 */
@Environment(EnvType.CLIENT)
public enum CountryFlag {
	// Declaration order is the glyph order in the flags font (see FlagGlyphs).
	RUS("ru"),  GER("de"),  NOR("no"),
	/**
	 * The order fixes each flag's glyph code point, so new constants go at the end, before UN, or
	 * every later glyph shifts.
	 */
	FRA("fr"),  SWE("se"),  ITA("it"),
	AUT("at"),  SUI("ch"),  CZE("cz"),
	SVK("sk"),  POL("pl"),  UKR("ua"),
	BLR("by"),  FIN("fi"),  USA("us"),
	CAN("ca"),  CHN("cn"),  JPN("jp"),
	KOR("kr"),  KAZ("kz"),  EST("ee"),
	LAT("lv"),  LTU("lt"),  SLO("si"),
	CRO("hr"),  SRB("rs"),  BIH("ba"),
	BUL("bg"),  ROU("ro"),  HUN("hu"),
	GBR("gb"),  IRL("ie"),  BEL("be"),
	NED("nl"),  DEN("dk"),  ISL("is"),
	ESP("es"),  POR("pt"),  GRE("gr"),
	TUR("tr"),  AUS("au"),  NZL("nz"),
	BRA("br"),  ARG("ar"),  CHI("cl"),
	MEX("mx"),  RSA("za"),  IND("in"),
	MGL("mn"),  UZB("uz"),  GEO("ge"),
	ARM("am"),  AZE("az"),  MDA("md"),
	MKD("mk"),  ALB("al"),  MNE("me"),
	KOS("xk"),
	// Neutral fallback for unknown or empty codes.
	UN("un");

	/**
	 * Keys are the constant names, the three-letter codes in upper case.
	 */
	private static final Map<String, CountryFlag> BY_ALPHA_3 = new HashMap<>();

	static {
		for (CountryFlag flag : values()) {
			BY_ALPHA_3.put(flag.name(), flag);
		}
	}

	private final String alpha2;

	CountryFlag(String alpha2) {
		this.alpha2 = alpha2;
	}

	/** The texture identifier this flag resolves to. */
	public class_2960 texture() {
		return class_2960.method_60655("biathlonity", "textures/gui/hud/flags/" + alpha2 + ".png");
	}

	/**
	 * Looks up the flag for a three-letter country code (trimmed, case-insensitive), or
	 * {@code null} when the code is blank or unknown.
	 */
	public static CountryFlag byAlpha3(String alpha3) {
		if (alpha3 == null || alpha3.isEmpty()) {
			return null;
		}
		// Trimming and upper-casing with the root locale let codes like " ger" match GER under any
		// default locale.
		return BY_ALPHA_3.get(alpha3.trim().toUpperCase(Locale.ROOT));
	}

	/** {@link #byAlpha3} but never null: an unset/unknown code resolves to the neutral {@link #UN} flag. */
	public static CountryFlag orUn(String alpha3) {
		CountryFlag flag = byAlpha3(alpha3);
		// Empty, null and unknown codes all end up here.
		return flag != null ? flag : UN;
	}
}
