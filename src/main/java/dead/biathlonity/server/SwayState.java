package dead.biathlonity.server;

/**
 * Глобальный флаг раскачки (sway), хранится только в памяти.
 */
public final class SwayState {

    private SwayState() {
    }

    /**
     * Enabled by default; set from the config at startup.
     */
    private static boolean enabled = true;

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean value) { enabled = value; }
}
