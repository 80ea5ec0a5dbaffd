package host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

/** One host console a test JVM, started in target/test-run, with what it prints captured. */
public final class TestHost {
    public static final Path GAME_DIR = Path.of("target", "test-run");
    private static final List<String> OUT = new CopyOnWriteArrayList<>();
    private static HostConsole host;

    private TestHost() {
    }

    public static synchronized HostConsole host() {
        if (host == null) {
            // Wipe the game dir once per JVM; reverse order deletes files before their folders.
            try (Stream<Path> old = Files.exists(GAME_DIR) ? Files.walk(GAME_DIR) : Stream.empty()) {
                old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Every printed line is appended to OUT, and run reads its slice by index.
            host = HostConsole.start(GAME_DIR, OUT::add);
        }
        return host;
    }

    /** Runs the actions and returns the lines printed meanwhile. */
    public static synchronized List<String> run(String... actions) {
        host();
        // Lines before this index came from earlier runs.
        int from = OUT.size();
        for (String action : actions) {
            host.run(action);
        }
        // A subList view breaks once OUT grows, so it is copied now.
        return List.copyOf(OUT.subList(from, OUT.size()));
    }

    /** Runs the actions, then ticks until a line containing the text is printed (at most 10 s). */
    public static List<String> runUntil(String text, String... actions) {
        List<String> out = new ArrayList<>(run(actions));
        // At most 200 ticks; the 10 s assumes 50 ms a tick, 20 per second.
        for (int i = 0; i < 200 && out.stream().noneMatch(l -> l.contains(text)); i++) {
            out.addAll(run("tick"));
        }
        assertTrue(out.stream().anyMatch(l -> l.contains(text)), out::toString);
        return out;
    }
}
