/*
 * Wraps a trimmed country read from the athlete.team.country path of a site JSON response. NONE,
 * with an empty country, is returned when the team object is absent, and present reports whether a
 * non-empty country was read.
 */
package dead.biathlonity.site;

import com.google.gson.JsonObject;

public record SiteTeam(String country) {
    public static final SiteTeam NONE = new SiteTeam("");

    public SiteTeam {
        // Trimming means a country of only spaces ends up empty and present() returns false.
        country = country == null ? "" : country.trim();
    }

    public static SiteTeam fromAthlete(JsonObject root) {
        return fromAthleteObject(SiteJson.objectValue(root, "athlete"));
    }

    public static SiteTeam fromAthleteObject(JsonObject athlete) {
        JsonObject team = SiteJson.objectValue(athlete, "team");
        if (team == null) return NONE;
        return new SiteTeam(SiteJson.stringValue(team, "country", ""));
    }

    public boolean present() {
        return !country.isEmpty();
    }
}
