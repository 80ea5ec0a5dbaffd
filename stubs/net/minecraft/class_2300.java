// Stand-in for Minecraft's EntitySelector (class_2300): player names, @s, @a and @p.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public final class class_2300 {
    private final String selector;

    public class_2300(String selector) {
        this.selector = selector;
    }

    public List<class_3222> method_9813(class_2168 source) throws CommandSyntaxException {
        List<class_3222> online = source.method_9211().method_3760().method_14571();
        List<class_3222> found = new ArrayList<>();
        switch (selector) {
            case "@a" -> found.addAll(online);
            case "@s" -> {
                if (source.method_44023() != null) found.add(source.method_44023());
            }
            case "@p" -> {
                class_243 at = source.method_44023() != null ? source.method_44023().method_73189() : class_243.field_1353;
                online.stream().min(Comparator.comparingDouble(p -> p.method_73189().method_1025(at))).ifPresent(found::add);
            }
            // @r and any other unknown selector are matched as player names here and so find
            // nobody; Minecraft picks a random player for @r.
            default -> online.stream().filter(p -> p.method_5477().getString().equalsIgnoreCase(selector)).forEach(found::add);
        }
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found;
    }

    public Collection<class_3222> players(class_2168 source) throws CommandSyntaxException {
        return method_9813(source);
    }
}
