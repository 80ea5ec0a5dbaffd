// Stand-in for Minecraft's PlayerManager (class_3324): the online players, and what is saved of those who left.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {
    private final List<class_3222> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, class_3222> saved = new HashMap<>();

    /** Like the game's player data save on leaving, kept in memory by UUID. */
    public void savePlayerData(class_3222 player) {
        saved.put(player.method_5667(), player);
    }

    /** Like the game's player data load on joining: the saved attachments of the same UUID. */
    public void loadPlayerData(class_3222 player) {
        class_3222 old = saved.get(player.method_5667());
        if (old != null) player.copyAttachmentsFrom(old);
    }

    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 method_14602(UUID uuid) {
        return players.stream().filter(p -> p.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    public class_3222 method_14566(String name) {
        return players.stream().filter(p -> p.method_5477().getString().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public void method_43514(class_2561 message, boolean overlay) {
        players.forEach(p -> p.method_7353(message, overlay));
    }
}
