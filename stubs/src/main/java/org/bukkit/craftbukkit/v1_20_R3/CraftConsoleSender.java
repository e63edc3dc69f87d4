// Stand-in of the Minecraft server (CraftBukkit), written for this project: the console, which prints what it receives and runs the lines typed on it.
package org.bukkit.craftbukkit.v1_20_R3;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftEntityEquipment;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftInventoryView;
import org.bukkit.craftbukkit.v1_20_R3.scoreboard.CraftScoreboard;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

/**
 * Unlike CraftBukkit's console, which hands every typed line to the command map, this one reads
 * its own test lines (join, spawn, hit, give, tick and the others), and only the "as" and
 * "console" lines reach plugin commands.
 */
public final class CraftConsoleSender implements ConsoleCommandSender {
    private final List<String> receivedMessages = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final CraftServer server;
    // The mobs spawned with a name, by that name: the plugin may rename them (health nameplates).
    private final Map<String, Entity> mobs = new HashMap<>();

    CraftConsoleSender(CraftServer server) {
        this.server = server;
    }

    // Runs one console line; false once it is "stop". Players and mobs are named by player name, mob
    // id or the name the mob was spawned with.
    public boolean runLine(String line) {
        String trimmed = line.trim();
        String[] words = trimmed.split(" +");
        // What follows the first word, and what follows the second.
        String rest = trimmed.contains(" ") ? trimmed.substring(trimmed.indexOf(' ') + 1).trim() : "";
        String restAfterName = rest.contains(" ") ? rest.substring(rest.indexOf(' ') + 1).trim() : null;
        try {
            switch (words[0]) {
            case "":
                break;
            case "join":
                server.join(words[1]);
                break;
            case "quit":
                server.quit(player(words[1]));
                break;
            case "op":
                player(words[1]).setOp(true);
                sendMessage("Made " + words[1] + " a server operator");
                break;
            case "perm":
                boolean value = words.length < 4 || Boolean.parseBoolean(words[3]);
                server.grantPermission(words[1], words[2], value);
                sendMessage("Set " + words[2] + " to " + value + " for " + words[1] + (server.getPlayerExact(words[1]) == null ? " (given on join)" : ""));
                break;
            case "as":
                server.dispatchCommand(player(words[1]), stripSlash(restAfterName == null ? "" : restAfterName));
                break;
            case "console":
                server.dispatchCommand(this, stripSlash(rest));
                break;
            case "spawn":
                // An optional position x y z before the name; else the world's spawn.
                if (words.length > 4 && words[2].matches("-?[0-9.]+")) {
                    spawn(EntityType.valueOf(words[1].toUpperCase()), new Location(server.getWorld(), Double.parseDouble(words[2]),
                            Double.parseDouble(words[3]), Double.parseDouble(words[4])), words.length > 5 ? trimmed.split(" +", 6)[5] : null);
                } else {
                    spawn(EntityType.valueOf(words[1].toUpperCase()), server.getWorld().getSpawnLocation(), restAfterName);
                }
                break;
            case "hit":
                hit(entity(words[1]), (LivingEntity) entity(words[2]), words.length > 3 ? Double.parseDouble(words[3]) : 1);
                break;
            case "kill":
                kill(entity(words[1]), (LivingEntity) entity(words[2]));
                break;
            case "click":
                click(player(words[1]), Integer.parseInt(words[2]));
                break;
            case "give":
                give(entity(words[1]), material(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1,
                        words.length > 4 ? trimmed.split(" +", 5)[4] : null);
                break;
            case "hold":
                player(words[1]).getInventory().setItemInMainHand(new ItemStack(material(words[2])));
                sendMessage(words[1] + " holds " + material(words[2]));
                break;
            case "sidebar":
                CraftScoreboard scoreboard = (CraftScoreboard) player(words[1]).getScoreboard();
                List<String> lines = scoreboard == null ? List.of() : scoreboard.getSidebarLines();
                sendMessage(words[1] + "'s sidebar" + (lines.isEmpty() ? " is empty" : ":"));
                lines.forEach(text -> sendMessage("| " + text));
                break;
            case "actionbar":
                String text = player(words[1]).getActionBarText();
                sendMessage(words[1] + "'s action bar: " + (text == null ? "(none)" : text));
                break;
            case "inventory":
                showInventory(player(words[1]));
                break;
            case "mob":
                Entity mob = entity(words[1]);
                sendMessage(mob.getName() + " (id " + mob.getEntityId() + ", " + mob.getType() + "): nameplate "
                        + (mob.getCustomName() == null ? "none" : "'" + mob.getCustomName() + "'" + (mob.isCustomNameVisible() ? " shown" : " hidden"))
                        + (mob instanceof LivingEntity ? ", health " + ((LivingEntity) mob).getHealth() + "/" + ((LivingEntity) mob).getMaxHealth() : ""));
                break;
            case "tick":
                server.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                sendMessage("Tick " + server.getCurrentTick());
                break;
            case "stop":
                return false;
            default:
                sendMessage("Unknown line. Lines: join, quit, op, perm, as, console, spawn, hit, kill, click, give, hold, inventory, mob, sidebar, actionbar, tick, stop");
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException | ClassCastException e) {
            sendMessage("Cannot run '" + trimmed + "': " + e);
        }
        return true;
    }

    private static String stripSlash(String commandLine) {
        return commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
    }

    private CraftPlayer player(String name) {
        CraftPlayer player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name);
        }
        return player;
    }

    private Entity entity(String name) {
        CraftPlayer player = server.getPlayerExact(name);
        if (player != null) {
            return player;
        }
        Entity named = mobs.get(name.toLowerCase());
        if (named != null && !named.isDead()) {
            return named;
        }
        for (Entity entity : server.getWorld().getEntities()) {
            if (String.valueOf(entity.getEntityId()).equals(name)) {
                return entity;
            }
        }
        throw new IllegalArgumentException("no player or mob " + name);
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("no material " + name);
        }
        return material;
    }

    // A mob at the location, after a CreatureSpawnEvent that may cancel it.
    private void spawn(EntityType type, Location location, String name) {
        LivingEntity mob = (LivingEntity) server.getWorld().spawnEntity(location, type);
        if (name != null) {
            mob.setCustomName(name);
            mobs.put(name.toLowerCase(), mob);
        }
        // The event always carries SpawnReason.NATURAL, while CraftBukkit's spawnEntity reports
        // CUSTOM for mobs spawned this way.
        CreatureSpawnEvent event = new CreatureSpawnEvent(mob, CreatureSpawnEvent.SpawnReason.NATURAL);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            mob.remove();
            sendMessage("The spawn of " + type + " was cancelled");
        } else {
            sendMessage("Spawned " + mob.getName() + " (id " + mob.getEntityId() + ")");
        }
    }

    // A melee hit. The attacker's swing resets its attack cooldown after the hit, so a hit sees the charge
    // built up since the previous one, and wears the weapon; a player who dies respawns at once.
    private void hit(Entity attacker, LivingEntity victim, double damage) {
        EntityDamageEvent event = server.damage(victim, attacker, DamageCause.ENTITY_ATTACK, damage);
        if (attacker instanceof CraftPlayer) {
            ((CraftPlayer) attacker).resetAttackCooldown();
            if (!event.isCancelled()) {
                ((CraftPlayer) attacker).wearHeldItem();
            }
        }
        report(attacker.getName() + " hit " + victim.getName(), event, victim);
    }

    // Hits of the victim's remaining health until it dies (listeners may lower each hit), at most 1000,
    // stopping at a hit that is cancelled or deals nothing; the cooldown resets after the last one. Each hit
    // wears the player's weapon.
    private void kill(Entity attacker, LivingEntity victim) {
        EntityDamageEvent event;
        int hits = 0;
        do {
            event = server.damage(victim, attacker, DamageCause.ENTITY_ATTACK, victim.getHealth());
            if (attacker instanceof CraftPlayer && !event.isCancelled()) {
                ((CraftPlayer) attacker).wearHeldItem();
            }
            hits++;
        } while (!victim.isDead() && !event.isCancelled() && event.getFinalDamage() > 0 && hits < 1000);
        if (attacker instanceof CraftPlayer) {
            ((CraftPlayer) attacker).resetAttackCooldown();
        }
        report(attacker.getName() + " hit " + victim.getName() + " " + hits + " time(s)", event, victim);
    }

    private void report(String what, EntityDamageEvent last, LivingEntity victim) {
        if (last.isCancelled()) {
            sendMessage(what + ": cancelled");
        } else if (victim.isDead()) {
            sendMessage(what + " (" + last.getFinalDamage() + " damage): " + victim.getName() + " died");
            if (victim instanceof CraftPlayer) {
                ((CraftPlayer) victim).respawn();
            }
        } else {
            sendMessage(what + " (" + last.getFinalDamage() + " damage): health " + victim.getHealth() + "/" + victim.getMaxHealth());
        }
    }

    // Into a player's inventory, or into a mob's hand (what it drops when it dies); the display name
    // may carry '&' colour codes.
    private void give(Entity receiver, Material type, int amount, String displayName) {
        ItemStack given = new ItemStack(type, amount);
        if (displayName != null) {
            ItemMeta meta = given.getItemMeta();
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
            given.setItemMeta(meta);
        }
        if (receiver instanceof CraftPlayer) {
            ((CraftPlayer) receiver).getInventory().addItem(given);
        } else {
            ((CraftEntityEquipment) ((LivingEntity) receiver).getEquipment()).setItemInMainHand(given);
        }
        sendMessage("Gave " + amount + " " + type + (displayName == null ? "" : " '" + displayName + "'") + " to " + receiver.getName());
    }

    // The slots of the inventory the player has open, else of his own, that hold something.
    private void showInventory(CraftPlayer player) {
        CraftInventoryView view = player.getOpenInventory();
        Inventory inventory = view == null ? player.getInventory() : view.getTopInventory();
        sendMessage(view == null ? player.getName() + "'s inventory:" : player.getName() + " has '" + view.getTitle() + "' open:");
        ItemStack[] contents = inventory.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack item = contents[slot];
            if (item == null) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            int damage = meta instanceof Damageable ? ((Damageable) meta).getDamage() : 0;
            sendMessage("| " + slot + ": " + item.getType() + (item.getAmount() > 1 ? " x" + item.getAmount() : "")
                    + (damage > 0 ? " (damage " + damage + "/" + item.getType().getMaxDurability() + ")" : "")
                    + (meta.hasDisplayName() ? " '" + meta.getDisplayName() + "'" : "")
                    + (meta.getLore() == null || meta.getLore().isEmpty() ? "" : " " + meta.getLore()));
        }
    }

    private void click(CraftPlayer player, int rawSlot) {
        CraftInventoryView view = player.getOpenInventory();
        if (view == null) {
            throw new IllegalArgumentException(player.getName() + " has no open inventory");
        }
        InventoryClickEvent event = new InventoryClickEvent(player, view.getTopInventory(), rawSlot);
        server.getPluginManager().callEvent(event);
        sendMessage(player.getName() + " clicked slot " + rawSlot + (event.isCancelled() ? " (cancelled)" : ""));
    }

    // Prints "[Console] text", colour codes stripped, one line a line, and keeps it.
    @Override
    public void sendMessage(String message) {
        receivedMessages.add(ChatColor.stripColor(message));
        Arrays.stream(ChatColor.stripColor(message).split("\n")).forEach(text -> System.out.println("[Console] " + text));
    }

    /**
     * Not part of CraftBukkit's console: it returns the live list of every message printed so far,
     * with colour codes already stripped.
     */
    public List<String> getReceivedMessages() {
        return receivedMessages;
    }

    @Override
    public CraftServer getServer() {
        return server;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }

    /**
     * In this stub it is true for every permission. CraftBukkit's console is an op, so a
     * permission whose default is false is still denied to it unless set.
     */
    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    /**
     * The attachment is not recorded here, so its permissions have no effect, while CraftBukkit
     * adds it to the console's permissions.
     */
    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        return new PermissionAttachment(plugin, this);
    }

    /**
     * Empty here; CraftBukkit recalculates the console's effective permissions from its
     * attachments.
     */
    @Override
    public void recalculatePermissions() {
    }
}
