package to.hc.common.bukkit.chat.json;

import net.md_5.bungee.api.chat.BaseComponent;

/**
 * Writes chat components as the JSON text that the server's chat serializer reads.
 */
public final class ComponentSerializer {

    private ComponentSerializer() {
    }

    public static String serialize(BaseComponent[] components) {
        // Delegates to the BungeeCord chat library's serializer of the same name.
        return net.md_5.bungee.chat.ComponentSerializer.toString(components);
    }
}
