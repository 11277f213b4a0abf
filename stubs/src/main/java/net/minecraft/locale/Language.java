// Stand-in for Minecraft's Language: English lines from the lang files of the loaded mods.
package net.minecraft.locale;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> LINES = new HashMap<>();

    private Language() {
    }

    /** Reads assets/namespace/lang/en_us.json, if there is one. */
    @SuppressWarnings("unchecked")
    public static void loadNamespace(String namespace) throws java.io.IOException {
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                LINES.putAll(new Gson().fromJson(reader, Map.class));
            }
        }
    }

    /** The line for key, or the key itself when no file has it. */
    public static String getOrDefault(String key) {
        return LINES.getOrDefault(key, key);
    }
}
