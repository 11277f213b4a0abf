// Stand-in for Minecraft's chat Component: a translation key with arguments, read through the language files.
package net.minecraft.network.chat;

import java.util.Arrays;

import net.minecraft.locale.Language;

public final class Component {
    private final String key;
    private final Object[] args;

    private Component(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    public String getKey() {
        return key;
    }

    public String getString() {
        Object[] shown = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        // A malformed pattern throws here, whereas Minecraft's translatable text shows the line
        // unformatted.
        return String.format(Language.getOrDefault(key), shown);
    }

    @Override
    public String toString() {
        return getString();
    }
}
