// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.api.config;

import java.util.HashMap;
import java.util.Map;

/** One skill line, "name{key=value;key=value} ...": its name and its arguments (keys ignore case). */
public class MythicLineConfig {
    private final String key;
    private final Map<String, String> arguments = new HashMap<>();

    public MythicLineConfig(String line) {
        String text = line.trim();
        int end = 0;
        while (end < text.length() && text.charAt(end) != '{' && !Character.isWhitespace(text.charAt(end))) {
            end++;
        }
        this.key = text.substring(0, end);
        if (end < text.length() && text.charAt(end) == '{') {
            int close = text.indexOf('}', end);
            String inside = text.substring(end + 1, close < 0 ? text.length() : close);
            // Splits at every ';', even within quotes, which MythicMobs keeps whole.
            for (String argument : inside.split(";")) {
                int equals = argument.indexOf('=');
                if (equals > 0) {
                    arguments.put(argument.substring(0, equals).trim().toLowerCase(), argument.substring(equals + 1).trim());
                }
            }
        }
    }

    public String getKey() {
        return key;
    }

    /** The value of the first of the keys that the line sets, else the default. */
    public String getString(String[] keys, String def) {
        for (String k : keys) {
            String value = arguments.get(k.toLowerCase());
            if (value != null) {
                return value;
            }
        }
        return def;
    }
}
