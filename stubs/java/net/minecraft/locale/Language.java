// Stand-in for Minecraft 1.21.1's Language: en_us strings read from assets/*/lang/en_us.json.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the game, values keep %d and %f placeholders as written; the game turns them into %s when
 * loading.
 */
public final class Language {
    private static final String[] NAMESPACES = {"minecraft", "smartstock"};
    private static Language instance;

    private final Map<String, String> strings = new HashMap<>();

    private Language() {
        for (String namespace : NAMESPACES) {
            String path = "assets/" + namespace + "/lang/en_us.json";
            try {
                Enumeration<URL> urls = Language.class.getClassLoader().getResources(path);
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        readFlatJson(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + path, e);
            }
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    /** The string for the key, or the key itself when there is none, as the game shows it. */
    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }

    /** Reads a flat JSON object of string keys and string values. */
    private void readFlatJson(String json) {
        int[] at = {json.indexOf('{') + 1};
        while (true) {
            String key = nextString(json, at);
            if (key == null) {
                return;
            }
            at[0] = json.indexOf(':', at[0]) + 1;
            strings.put(key, nextString(json, at));
        }
    }

    private static String nextString(String json, int[] at) {
        int start = json.indexOf('"', at[0]);
        if (start < 0) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        int i = start + 1;
        for (char c = json.charAt(i); c != '"'; c = json.charAt(++i)) {
            if (c == '\\') {
                char escaped = json.charAt(++i);
                switch (escaped) {
                    case 'n' -> out.append('\n');
                    case 't' -> out.append('\t');
                    case 'u' -> {
                        out.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16));
                        i += 4;
                    }
                    default -> out.append(escaped);
                }
            } else {
                out.append(c);
            }
        }
        at[0] = i + 1;
        return out.toString();
    }
}
