/* Stand-in for Minecraft's GameRules: typed rules with defaults. */
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

public final class GameRules {
    public record Rule<T>(String name, T defaultValue) {
    }

    public static final Rule<Boolean> TNT_EXPLODES = new Rule<>("tnt_explodes", true);
    /**
     * Only the TNT rule is defined and looked up by name here, unlike Minecraft, which defines
     * many rules.
     */
    public static final Map<String, Rule<?>> BY_NAME = Map.of(TNT_EXPLODES.name(), TNT_EXPLODES);

    private final Map<Rule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(Rule<T> rule) {
        return (T) values.getOrDefault(rule, rule.defaultValue());
    }

    public <T> void set(Rule<T> rule, T value) {
        values.put(rule, value);
    }
}
