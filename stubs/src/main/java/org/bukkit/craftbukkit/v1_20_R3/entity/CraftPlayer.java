// Stand-in of the Minecraft server (CraftBukkit), written for this project: a player on the local console: chat and titles are printed and kept, inventory, stats, scoreboard and visibility kept as values.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_20_R3.CraftServer;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.Scoreboard;

public class CraftPlayer extends CraftHumanEntity implements Player {
    private final CraftServer server;
    private final String name;
    private final List<String> receivedMessages = new ArrayList<>();
    // What the clickable parts of the chat received run when clicked, printed under their line.
    private final List<String> clickCommands = new ArrayList<>();
    private final Set<UUID> hiddenPlayers = new HashSet<>();
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(BaseComponent... components) {
            CraftPlayer.this.sendMessage(BaseComponent.toPlainText(components));
            for (BaseComponent component : components) {
                if (component.getClickEvent() != null) {
                    clickCommands.add(component.getClickEvent().getValue());
                    System.out.println("[" + name + "]   click \"" + ChatColor.stripColor(component.toPlainText()) + "\": " + component.getClickEvent().getValue());
                }
            }
        }

        // The action bar keeps only its latest text, shown for 60 ticks as a client shows it; other
        // positions are chat.
        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            if (position == ChatMessageType.ACTION_BAR) {
                actionBarText = ChatColor.stripColor(BaseComponent.toPlainText(components));
                actionBarTick = CraftWorld.currentTick();
            } else {
                sendMessage(components);
            }
        }
    };
    private String displayName;
    private boolean op;
    private String actionBarText;
    private long actionBarTick;
    private String title;
    private String subtitle;
    private int foodLevel = 20;
    private float saturation = 5;
    private float exhaustion;
    private float exp;
    private int level;
    private int totalExperience;
    private float walkSpeed = 0.2f;
    private double healthScale = 20;
    private boolean healthScaled;
    private boolean sneaking;
    private boolean blocking;
    private Scoreboard scoreboard;

    // Stands at the world's spawn; a null name makes an NPC name from the entity id.
    public CraftPlayer(CraftServer server, CraftWorld world, String name, UUID uuid) {
        super(world, world.getSpawnLocation(), EntityType.PLAYER, uuid);
        this.server = server;
        this.name = name != null ? name : "NPC" + getEntityId();
        this.displayName = this.name;
        world.addEntity(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Server getServer() {
        return server;
    }

    // Every player of the stand-in plays on this machine.
    @Override
    public InetSocketAddress getAddress() {
        // Always the local address and default port here, while CraftBukkit gives the address the
        // player's client connected from.
        return new InetSocketAddress("127.0.0.1", 25565);
    }

    // Online while the server lists this player (NPCs never are).
    @Override
    public boolean isOnline() {
        return server != null && server.getPlayer(getUniqueId()) == this;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
        recalculatePermissions();
    }

    // Printed as "[Name] text" without colour codes, and kept.
    @Override
    public void sendMessage(String message) {
        String plain = ChatColor.stripColor(message);
        receivedMessages.add(plain);
        System.out.println("[" + name + "] " + plain);
    }

    // The wear of a melee hit on the held item, 1 for a sword or trident and 2 for another tool or weapon:
    // PlayerItemDamageEvent, then its damage is added to what the item has taken; worn through (or used
    // up by a listener) it breaks and leaves the hand.
    public void wearHeldItem() {
        ItemStack item = getInventory().getItemInMainHand();
        short maxDurability = item.getType().getMaxDurability();
        if (maxDurability <= 0 || item.getItemMeta().isUnbreakable()) {
            return;
        }
        int wear = item.getType().name().endsWith("_SWORD") || item.getType() == Material.TRIDENT ? 1 : 2;
        PlayerItemDamageEvent event = new PlayerItemDamageEvent(this, item, wear);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        Damageable meta = (Damageable) item.getItemMeta();
        meta.setDamage(meta.getDamage() + Math.max(0, event.getDamage()));
        item.setItemMeta(meta);
        if (meta.getDamage() >= maxDurability || item.getAmount() <= 0) {
            getInventory().setItemInMainHand(null);
        }
    }

    public List<String> getReceivedMessages() {
        return receivedMessages;
    }

    public List<String> getClickCommands() {
        return clickCommands;
    }

    // The action bar's text, or null once it has faded.
    public String getActionBarText() {
        return CraftWorld.currentTick() - actionBarTick < 60 ? actionBarText : null;
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name == null ? this.name : name;
    }

    @Override
    public boolean canSee(Player player) {
        return !hiddenPlayers.contains(player.getUniqueId());
    }

    @Override
    public void hidePlayer(Plugin plugin, Player player) {
        // The plugin is ignored here, so one plugin's showPlayer undoes every hide; CraftBukkit
        // keeps hides per plugin and shows a player only once no plugin hides them.
        hiddenPlayers.add(player.getUniqueId());
    }

    @Override
    public void showPlayer(Plugin plugin, Player player) {
        hiddenPlayers.remove(player.getUniqueId());
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public void setFoodLevel(int value) {
        this.foodLevel = value;
    }

    @Override
    public float getSaturation() {
        return saturation;
    }

    @Override
    public void setSaturation(float value) {
        this.saturation = value;
    }

    public float getExhaustion() {
        return exhaustion;
    }

    @Override
    public void setExhaustion(float value) {
        this.exhaustion = value;
    }

    public float getExp() {
        return exp;
    }

    @Override
    public void setExp(float exp) {
        this.exp = exp;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    @Override
    public void setTotalExperience(int exp) {
        this.totalExperience = exp;
    }

    @Override
    public float getWalkSpeed() {
        return walkSpeed;
    }

    // From -1 to 1.
    @Override
    public void setWalkSpeed(float value) {
        if (value < -1 || value > 1) {
            throw new IllegalArgumentException(value + " is too high");
        }
        this.walkSpeed = value;
    }

    public double getHealthScale() {
        return healthScale;
    }

    @Override
    public void setHealthScale(double scale) {
        // Any value is taken here, while CraftBukkit throws IllegalArgumentException for a scale
        // of 0 or less.
        this.healthScale = scale;
        this.healthScaled = true;
    }

    public boolean isHealthScaled() {
        return healthScaled;
    }

    @Override
    public void setHealthScaled(boolean scale) {
        this.healthScaled = scale;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    // Holding a raised shield.
    @Override
    public boolean isBlocking() {
        return blocking;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    // No client to resend the inventory to.
    @Override
    public void updateInventory() {
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    @Override
    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Only the texts are kept; the fade and stay ticks are ignored, where CraftBukkit sends
        // them to the client.
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public void resetTitle() {
        this.title = null;
        this.subtitle = null;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    // No client: nothing is heard.
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    // No client: nothing is shown.
    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    // No client: nothing is shown.
    @Override
    public void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    // No client: nothing is shown.
    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
    }

    // Back to life at the world's spawn with full health, no fire and no effects.
    public void respawn() {
        for (PotionEffect effect : getActivePotionEffects()) {
            removePotionEffect(effect.getType());
        }
        setFireTicks(0);
        setAbsorptionAmount(0);
        dead = false;
        teleport(world.getSpawnLocation());
        world.addEntity(this);
        setHealth(getMaxHealth());
    }
}
