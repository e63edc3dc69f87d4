// Stand-in of the Minecraft server (CraftBukkit), written for this project: a human-shaped entity: its own inventory, the inventory it has open, game mode and cooldowns.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftInventoryView;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftPlayerInventory;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftHumanEntity extends CraftLivingEntity implements HumanEntity, InventoryHolder {
    // Ticks a bare-handed attack takes to recharge (attack speed 4 per second).
    private static final double ATTACK_RECHARGE_TICKS = 5;

    private final CraftPlayerInventory inventory = new CraftPlayerInventory(this);
    private final Map<Material, Long> cooldownEnds = new EnumMap<>(Material.class);
    private CraftInventoryView openInventory;
    private GameMode gameMode = GameMode.SURVIVAL;
    private long lastAttackTick = Long.MIN_VALUE / 2;

    public CraftHumanEntity(CraftWorld world, Location location, EntityType type, UUID uniqueId) {
        super(world, location, type, uniqueId);
    }

    @Override
    protected double defaultValue(Attribute attribute) {
        switch (attribute) {
        case GENERIC_MOVEMENT_SPEED:
            return 0.1;
        case GENERIC_ATTACK_DAMAGE:
            return 1;
        default:
            return super.defaultValue(attribute);
        }
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    // What the entity wears and holds is its inventory's.
    @Override
    public EntityEquipment getEquipment() {
        return inventory;
    }

    // Everything is kept through death.
    @Override
    protected List<ItemStack> getDeathDrops() {
        return new ArrayList<>();
    }

    @Override
    public void openInventory(Inventory inventory) {
        openInventory = new CraftInventoryView(this, inventory, this.inventory);
    }

    // The open inventory above the entity's own, or null when none is open.
    public CraftInventoryView getOpenInventory() {
        // The server never gives null here; with nothing open, it returns a view of the entity's
        // own inventory.
        return openInventory;
    }

    @Override
    public void closeInventory() {
        openInventory = null;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    // Marks an attack now: the attack cooldown starts again from 0.
    public void resetAttackCooldown() {
        lastAttackTick = CraftWorld.currentTick();
    }

    @Override
    public float getAttackCooldown() {
        // This stub always uses 5 ticks; the server divides 20 by the current attack speed, so
        // held items change it.
        double progress = (CraftWorld.currentTick() - lastAttackTick + 0.5) / ATTACK_RECHARGE_TICKS;
        return (float) Math.max(0, Math.min(1, progress));
    }

    @Override
    public boolean hasCooldown(Material material) {
        Long end = cooldownEnds.get(material);
        return end != null && end > CraftWorld.currentTick();
    }

    @Override
    public void setCooldown(Material material, int ticks) {
        cooldownEnds.put(material, CraftWorld.currentTick() + ticks);
    }
}
