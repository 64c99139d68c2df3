/* Stand-in for Minecraft's Language: en_us from every assets/<namespace>/lang/en_us.json on the classpath. */
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.packs.resources.ClasspathResources;

public final class Language {
    private static Map<String, String> table;

    private Language() {}

    /**
     * Always English and static here; Minecraft reads the chosen language through
     * Language.getInstance().
     */
    public static synchronized String getOrDefault(String key) {
        if (table == null) {
            table = new HashMap<>();
            for (String path : ClasspathResources.list("assets")) {
                if (path.matches("assets/[^/]+/lang/en_us\\.json")) {
                    ClasspathResources.json(path).entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        }
        return table.getOrDefault(key, key);
    }
}
