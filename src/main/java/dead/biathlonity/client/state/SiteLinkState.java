package dead.biathlonity.client.state;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Site-link flag cached on the client: whether the local player is unlinked.
 */
@Environment(EnvType.CLIENT)
public final class SiteLinkState {
    private static boolean unlinked;

    private SiteLinkState() {}

    /**
     * Overwrites the cached flag with each sync from the server; clear() resets it to linked.
     */
    public static void apply(boolean value) {
        unlinked = value;
    }

    public static boolean isUnlinked() {
        return unlinked;
    }

    public static void clear() {
        unlinked = false;
    }
}
