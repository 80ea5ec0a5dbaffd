package dead.biathlonity.client.state;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Client-side mirror of which entities' glow is visible for the local player.
 */
@Environment(EnvType.CLIENT)
public final class RelayGlowState {
    private static final Map<UUID, Boolean> VISIBILITY = new HashMap<>();

    private RelayGlowState() {}

    /**
     * Later calls for the same entity overwrite the earlier flag.
     */
    public static void apply(UUID entity, boolean visible) {
        VISIBILITY.put(entity, visible);
    }

    public static void clear() {
        VISIBILITY.clear();
    }

    /** True if this entity's glow must not be applied for the local player. */
    public static boolean isHidden(UUID entity) {
        Boolean visible = VISIBILITY.get(entity);
        return visible != null && !visible;
    }
}
