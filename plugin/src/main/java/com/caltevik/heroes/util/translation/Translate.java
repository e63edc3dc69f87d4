package com.caltevik.heroes.util.translation;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class Translate {
    public static Map<String, String> cachedTranslations = new ConcurrentHashMap<>();

    @NotNull
    public static String get(String key) {
        // The first lookup per key is cached for the life of the process, so later changes to
        // Heroes.translations are not seen for keys already fetched. computeIfAbsent stores
        // nothing if the lookup returns null, and then the @NotNull return is not met.
        return cachedTranslations.computeIfAbsent(key, k -> Heroes.translations.get(k));
    }
    public static String get(Player player, String key) {
        String translation = get(key);
        // PlaceholderAPI is only invoked when it is enabled and the text contains '%'. The
        // per-player result is not cached, but the base string it starts from is.
        if (Heroes.translations.placeholderApiEnabled && translation.contains("%")) {

            translation = PlaceholderAPI.setPlaceholders(player, translation);
        }

        return translation;
    }

    /**
     * An empty translation means "disabled": callers get an empty Optional and skip the output.
     */
    public static Optional<String> getOpt(String key) {
        String message = get(key);

        if (message.isEmpty())
            return Optional.empty();

        return Optional.of(message);
    }

    /**
     * Sends a received translation to a CommandSender,
     *
     * @param receiver Command sender to receive the message.
     * @param key      Key to receive translation from.
     * @param args     If any, for examples on how to format translations check the language file.
     */
    public static void message(CommandSender receiver, String key, Object... args) {
        message(receiver, key, s -> {
            for (int i = 0; i < args.length; i++) {
                // Placeholders are 1-based. "$1" is replaced before "$10", so with ten or more
                // args "$10" is first read as "$1" followed by "0". A null arg throws.
                s = s.replace("$" + (i + 1), args[i].toString());
            }
            return s;
        });
    }

    /**
     * Sends a received translation to a Hero,
     *
     * @param receiver Hero to receive the message.
     * @param key      Key to receive translation from.
     */
    public static void message(Hero receiver, String key) {
        message(receiver.getPlayer(), key);
    }

    /**
     * Sends a received translation to a CommandSender,
     *
     * @param receiver Command sender to receive the message.
     * @param key      Key to receive translation from.
     */
    public static void message(CommandSender receiver, String key) {
        message(receiver, key, s -> s);
    }

    /**
     * Sends a received translation to a CommandSender,
     * performing the passed parser operations.
     *
     * @param receiver Command sender to receive the message.
     * @param key      Key to receive translation from.
     * @param parser   Operation applied to the translation before sending.
     */
    public static void message(CommandSender receiver, String key, Function<String, String> parser) {
        String translation = receiver instanceof Player ? get(((Player)receiver), key) : get(key);

        // Empty translations are dropped before the parser runs, so no blank line is sent.
        if (translation.isEmpty())
            return;

        translation = parser.apply(translation);

        // Split by new line in case a translation has it.

        for (String line : translation.split("\n")) {
            receiver.sendMessage(line);
        }
    }
    /**
     * Formats a message replacing placeholders with its arguments in order.
     *
     * @param message Message to format.
     * @param args    Arguments for the message.
     * @return Properly formatted message.
     */
    @NotNull
    public static String format(@NotNull String message, Object... args) {
        for (int i = 0; i < args.length; i++) {
            message = message.replace("$" + (i + 1), args[i].toString());
        }
        return message;
    }

    @NotNull
    public static String formatWithArgs(@NotNull String message, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            message = message.replace("$" + (i + 1), args.get(i).toString());
        }
        return message;
    }

    /**
     * Sends a raw message to a CommandSender, formatting already received data.
     *
     * @param receiver Who to receive the message.
     * @param message  Unformatted message for the player.
     * @param args     Arguments associated with the placeholders in message.
     */
    public static void sendRaw(CommandSender receiver, String message, Object... args) {
        if (message.isEmpty())
            return;

        String formattedMessage = format(message, args);

        for (String line : formattedMessage.split("\n")) {
            receiver.sendMessage(line);
        }
    }

    public static void sendRawWithArgs(CommandSender receiver, String message, List<Object> args) {
        if (message.isEmpty())
            return;

        String formattedMessage = formatWithArgs(message, args);

        for (String line : formattedMessage.split("\n")) {
            receiver.sendMessage(line);
        }
    }

    /**
     * Broadcasts a message to all players within 10 blocks of the origin location.
     *
     * @param plugin Currently running Heroes plugin instance.
     * @param source Location origin.
     * @param message Message to parse.
     * @param args Arguments for the placeholders retrieved but unformatted data.
     */
    public static void broadcast(@NotNull Heroes plugin, @NotNull Location source, @NotNull String message, Object... args) {
        String formattedMessage = format(message, args);

        // Grab a list of all players that are within 10 blocks.
        Collection<Entity> players = source.getWorld().getNearbyEntities(source, 10, 10, 10, entity -> entity instanceof Player);

        players.forEach(player -> {
            // This assumes every nearby player has a Hero. A null result here would throw.
            Hero hero = plugin.getCharacterManager().getHero(((Player) player));
            // Only send to those with verbose skill messages enabled.
            if (hero.isVerboseSkills()) {
                for (String line : formattedMessage.split("\n")) {
                    player.sendMessage(line);
                }
            }
        });
    }

    public static void broadcastWithArgs(@NotNull Heroes plugin, @NotNull Location source, @NotNull String message, List<Object> args) {
        String formattedMessage = formatWithArgs(message, args);

        // Grab a list of all players that are within 10 blocks.
        Collection<Entity> players = source.getWorld().getNearbyEntities(source, 10, 10, 10, entity -> entity instanceof Player);

        players.forEach(player -> {
            Hero hero = plugin.getCharacterManager().getHero(((Player) player));
            // Only send to those with verbose skill messages enabled.
            if (hero.isVerboseSkills()) {
                for (String line : formattedMessage.split("\n")) {
                    player.sendMessage(line);
                }
            }
        });
    }

    /**
     * Finds a locale from key and broadcasts it using the broadcast method.
     *
     * @param plugin Currently running Heroes plugin instance.
     * @param source Location origin.
     * @param key Key to receive translation from.
     * @param args Arguments for the placeholders retrieved but unformatted data.
     */
    public static void broadcastKey(@NotNull Heroes plugin, @NotNull Location source, @NotNull String key, Object... args) {
        getOpt(key).ifPresent(message -> broadcast(plugin, source, message, args));
    }
}
