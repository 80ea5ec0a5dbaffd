// Stand-in for Minecraft's ClientWorld (class_638): the client's copy of the integrated server's world, with the
// block states read from it, and the players the client knows.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_638 extends class_1937 {
    private final class_1937 server;
    private final List<class_1657> players = new ArrayList<>();

    public class_638(class_1937 server) {
        super(true);
        this.server = server;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return server.method_8320(pos);
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return server.method_8321(pos);
    }

    /** getPlayers */
    public List<class_1657> method_18456() {
        return players;
    }

    /** getPlayerByUuid */
    public class_1657 method_18470(UUID uuid) {
        return players.stream().filter(p -> p.method_5667().equals(uuid)).findFirst().orElse(null);
    }
}
