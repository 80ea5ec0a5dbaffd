// Stand-in for Minecraft's Language (class_2477): en_us.json of every mod on the classpath.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class class_2477 {
    private static class_2477 instance;
    private final Map<String, String> translations = new HashMap<>();

    public static synchronized class_2477 method_10517() {
        if (instance == null) {
            instance = new class_2477();
            instance.loadAll();
        }
        return instance;
    }

    private void loadAll() {
        try {
            Enumeration<URL> mods = class_2477.class.getClassLoader().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                String id;
                try (InputStream in = mods.nextElement().openStream()) {
                    id = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().get("id").getAsString();
                }
                InputStream lang = class_2477.class.getClassLoader().getResourceAsStream("assets/" + id + "/lang/en_us.json");
                if (lang == null) continue;
                try (lang) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(lang, StandardCharsets.UTF_8)).getAsJsonObject();
                    json.entrySet().forEach(e -> translations.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the language files", e);
        }
    }

    /** reorder: the text laid out for drawing, as its plain string */
    public class_5481 method_30934(class_5348 text) {
        String string = text.getString();
        return () -> string;
    }

    /**
     * A null fallback gives the key itself here; Minecraft returns null.
     */
    public String method_48307(String key, String fallback) {
        return translations.getOrDefault(key, fallback == null ? key : fallback);
    }

    /** Fills %s, %d and %n$s with the arguments' plain strings; %% is a percent sign. */
    String format(String key, String fallback, Object[] args) {
        String pattern = method_48307(key, fallback);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            int j = i + 1;
            int index = -1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            if (j > i + 1 && j < pattern.length() && pattern.charAt(j) == '$') {
                index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                j++;
            } else {
                j = i + 1;
            }
            char type = j < pattern.length() ? pattern.charAt(j) : ' ';
            if (type == '%') {
                out.append('%');
            } else if (type == 's' || type == 'd') {
                int arg = index >= 0 ? index : next++;
                Object value = arg < args.length ? args[arg] : "";
                out.append(value instanceof class_2561 text ? text.getString() : String.valueOf(value));
            } else {
                out.append(pattern, i, j + 1);
            }
            i = j;
        }
        return out.toString();
    }
}
