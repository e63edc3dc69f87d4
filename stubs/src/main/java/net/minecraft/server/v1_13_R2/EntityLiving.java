// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_13_R2), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_13_R2;

/**
 * Every method here throws UnsupportedOperationException, unlike the server's EntityLiving, whose
 * methods return entity state or act on the entity.
 */
public class EntityLiving extends Entity {
    public float aD;
    public float aG;
    public int aA;
    public int hurtTicks;
    public float lastDamage;
    public EntityLiving lastDamager;
    public EntityHuman killer;

    public int getArmorStrength() { throw new UnsupportedOperationException(); }

    public float getAbsorptionHearts() { throw new UnsupportedOperationException(); }

    public void setAbsorptionHearts(float hearts) { throw new UnsupportedOperationException(); }

    public void setHealth(float health) { throw new UnsupportedOperationException(); }

    public void die(DamageSource source) { throw new UnsupportedOperationException(); }

    public void a(SoundEffect sound, float volume, float pitch) { throw new UnsupportedOperationException(); }

    public void a(Entity attacker, float strength, double dx, double dz) { throw new UnsupportedOperationException(); }

    public boolean isBaby() { throw new UnsupportedOperationException(); }

    public AttributeInstance getAttributeInstance(IAttribute attribute) { throw new UnsupportedOperationException(); }
}
