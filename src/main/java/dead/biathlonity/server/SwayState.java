package dead.biathlonity.server;

/**
 * Глобальный флаг раскачки (sway), хранится только в памяти.
 */
public final class SwayState {

    private SwayState() {
    }

    /**
     * Enabled by default and reset to true on every restart.
     */
    private static boolean enabled = true;

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean value) { enabled = value; }
}
