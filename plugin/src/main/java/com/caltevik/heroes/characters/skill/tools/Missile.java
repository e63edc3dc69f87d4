package com.caltevik.heroes.characters.skill.tools;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.nms.physics.FluidCollision;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.physics.RayCastFlag;
import com.caltevik.heroes.nms.physics.RayCastHit;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * A missile that moves through its world every tick and checks collision with blocks and entities. Effects such as
 * sounds, particles, damage or statuses are added by subclasses through the overridable event methods.
 * A missile is a series of line segments connected by rays cast from each position to the next line segment at
 * the specified speed. Collision therefore does not occur in points, but along the line segments, and these
 * collision calculations occur with one scheduled task every tick, so visually, missiles will appear to move
 * continuously and smoothly even at high values of speed.
 * <p>
 * The missile updates each tick with the Runnable {@link #missileRunnable}. The following methods are called
 * at various points in the cycle of this missile:
 * <ol>
 *     <li>{@link #onAwake()} is called after the missile is fired and scheduled. Prepare any resources or
 *     calculated parameters here.</li>
 *     <li>{@link #onStart()} is called at the beginning of the first tick. Spawn any temporary entities, like armor
 *     stands or long-lasting particle effects first tick, here.</li>
 *     <li>{@link #onTick()} is called at the end of each missile tick. Play particles, animations, and effects here.</li>
 *     <li>{@link #onFinalTick()} is called automatically after the tick when a boolean flag {@link #isFinalTick } is true
 *     or when {@link #ticksLived} reached {@link #deathTick}. This occurs at the moment after a missile hits an entity
 *     or a block. Play any final particles, sounds, or spawn any final entities to explode or die in here.</li>
 *     <li>{@link #onBlockHit(Block, Vector, BlockFace, Vector)} is called on the block hit in this tick, if it
 *     exists. The missile is killed following execution. If no block was hit, this is not called.</li>
 *     <li>{@link #onEntityHit(Entity, Vector, Vector)} is called on the entity hit in this tick, if it exists. The missile is killed following
 *     execution. If no entity was hit, this is not called.</li>
 * </ol>
 *
 * These are the methods that can be used by other classes to control the missile's properties or status:
 * <ul>
 *     <li>{@link #getWorld()} and {@link #setWorld(World)} get or set the world of this missile.</li>
 *     <li>{@link #getPosition()} and {@link #setPosition(Vector)} get or set the position of this missile.</li>
 *     <li>{@link #getVelocity()} and {@link #setVelocity(Vector)} get or set the velocity of this missile.</li>
 *     <li>{@link #getDirection()} and {@link #setDirection(Vector)} get or set the direction vector of this missile
 *     without affecting the current speed.</li>
 *     <li>{@link #setDirectionAndSpeed(Vector, double)} sets the direction vector and speed of the missile.</li>
 *     <li>{@link #getLocation()} and {@link #setLocation(Location)} get or set the location of this missile, without
 *     affecting the speed of this missile.</li>
 *     <li>{@link #setLocationAndSpeed(Location, double)} sets the location and speed of this missile.</li>
 *     <li>{@link #getSpeed()} and {@link #getSpeedSquared()} get the speed or the square of the speed of this missile.</li>
 *     <li>{@link #setSpeed(double)} sets the speed of this missile.</li>
 *     <li>{@link #getEntityDetectRadius()} and {@link #setEntityDetectRadius(double)} gets or sets how far from the
 *     path of the missile an entity will be detected. The minimum is 0.05 and the maximum is 2.</li>
 *     <li>{@link #getMass()} and {@link #setMass(double)} get or set the mass of this missile. The minimum mass is
 *     {@value #MIN_MASS}. A larger mass makes you harder to push around by forces. The default is {@value #DEFAULT_MASS}</li>
 *     <li>{@link #getDrag()} and {@link #setDrag(double)} gets or sets the coefficient of drag of this missile. The
 *     lowest this can be set to is 0. The default coefficient of drag is {@value #DEFAULT_DRAG}.</li>
 *     <li>{@link #hasAppliedGravity()} checks if gravity is being applied.</li>
 *     <li>{@link #getGravity()} gets the currently applied downwards gravity on the Missile. Returns 0 if no gravity is
 *     being applied.</li>
 *     <li>{@link #setGravity(double)} sets and applies gravity with the given acceleration due to gravity in blocks per
 *     second squared. The given gravity is clamped between {@value #MIN_GRAVITY} and {@value #MAX_GRAVITY}.</li>
 *     <li>{@link #setNoGravity()} stops the missile from accelerating due to gravity</li>
 *     <li>{@link #setStandardGravity()} applies the standard acceleration due to gravity on earth ({@value #STANDARD_GRAVITY}
 *     blocks per second squared)</li>
 *     <li>{@link #addForce(Vector, boolean)} adds a force that is applied to this missile's velocity on the next tick.</li>
 *     <li>{@link #applyImpulse(Vector, boolean)} immediately changes this missile's velocity by the given
 *     impulse.</li>
 *     <li>{@link #getTicksLived()} gets the age of this missile in ticks</li>
 *     <li>{@link #getDeathTick()} gets the tick value when this missile will die</li>
 *     <li>{@link #setDeathTick(long)} sets the tick value when this missile will die. Can be used to overwrite the
 *     previous death tick.
 *     <li>{@link #getRemainingLife()} gets the remaining life of this missile, equal to {@link #getDeathTick()} -
 *     {@link #getTicksLived()}</li>
 *     <li>{@link #setRemainingLife(long)} sets the remaining life of this missile, equivalent to setting the death tick
 *     to {@link #getTicksLived()} plus the number of ticks specified.</li>
 *     <li>{@link #isFinalTick()} gets the finality of this missile's tick, whether it will call
 *     {@link #onFinalTick()} at the end of this tick</li>
 *     <li>{@link #getRayCastFlags()} is deprecated and always returns an empty set.</li>
 *     <li>{@link #getEntityIgnoreTicks(Entity)} and {@link #getEntityIgnoreTicks(UUID)} get the number of ignore ticks for the Entity
 *     given by the Entity or its UUID. The Entity will be ignored in missile hit calculations for this number of ticks.
 *     Returns 0 if the Entity and by extension the missile isn't ignoring the Entity in hit calculations
 *     <li>{@link #setEntityIgnoreTicks(Entity, long)} and {@link #setEntityIgnoreTicks(UUID, long)} sets the number of ignore ticks for the Entity
 *     given by the Entity or its UUID. The Entity will be ignored in missile hit calculations for this number of ticks.
 *     Passing a value of 0 or less will cause the missile to not ignore this Entity on hit calculations.</li>
 *     <li>{@link #isActive()} checks if the missile is active, i.e. if it has not yet ended its lifecycle.</li>
 *     <li>{@link #fireMissile()} schedules the missile, calls onAwake, and from then on the onStart and onTick
 *     methods are run by the scheduled task. Should be called when the missile effects are expected to begin.</li>
 *     <li>{@link #isFired()} checks if the missile has been fired.</li>
 * </ul>
 *
 * When creating a new type of missile that extends this class, the following things should be considered:
 * <ol>
 *     <li>The details specifying the characteristics of the new missile, like mass and drag, should be specified in
 *     the constructor. This can be specified through whatever means necessary, such as directly putting them in as
 *     parameters. The {@link #Missile()} constructor should also be called in that constructor.</li>
 *     <li>The world, position, velocity, and any other attributes should be specified so that the missile is fully
 *     functional and ready to play at any point after creation.
 *     Some missiles need to be able to be fired instantly upon creation, some don't. Support both.
 *     <li>Override {@link #onStart()} for any first-tick effects that require special timing, such as spawning an
 *     armor stand, playing an ongoing sound, etc.
 *     <li>Override {@link #onTick()} for any repeatable effects</li>
 *     <li>Override {@link #onFinalTick()} for any effects that only occur at the final tick, such as explosions</li>
 *     <li>Override {@link #onEntityHit(Entity, Vector, Vector)} for any effects that occur upon hitting an Entity, such
 *     as exploding, playing a sound, applying a status effect, or applying damage</li>
 *     <li>Override {@link #onBlockHit(Block, Vector, BlockFace, Vector)} for any effects that occur upon hitting a
 *     block, such as blowing up, playing a sound, breaking the block, etc. Also explode here as well, if applicable.</li>
 * </ol>
 * <p>
 * Unless {@link #deathTick} is set to an actual number, the missile only dies by hitting an entity or block, or by
 * calling {@link #kill()} somewhere without using a ray cast, such as in {@link #onCollideWithEntity(Entity)}.
 * The end of each tick of {@link #missileRunnable} takes care of this.</p>
 * <p>
 * <strong>Technical Details</strong>
 * <p>
 * Missile positions are calculated using {@link #position} to represent the current position, {@link #lastPosition}
 * to represent the position the missile was located the previous tick, and {@link #velocity} to represent the
 * velocity of the missile in blocks per second.
 * <p>
 * Each tick, the following "physics" operations occur:
 * <ol>
 *     <li>Gravity is calculated as a downwards Vector force of magnitude {@link #gravity}, and is added to
 *     {@link #addedForces}.</li>
 *     <li>Drag is calculated as a Vector force of magnitude -{@link #drag} * ({@link #velocity} squared) * 0.5, and is
 *     added to {@link #addedForces}.</li>
 *     <li>Any added forces in {@link #addForce(Vector, boolean)} are added to either {@link #addedForces} or
 *     {@link #addedForcesIgnoringMass} based on the boolean parameter.</li>
 *     <li>{@link #addedForces} is divided by {@link #mass}, summed with {@link #addedForcesIgnoringMass} and
 *     multiplied by {@value #DELTA_TIME} to get the change in velocity each tick, which is added to velocity.</li>
 *     <li>{@link #position} is updated the new position of the missile after one tick. The old {@link #position} is
 *     copied into {@link #lastPosition} for ray cast calculations.</li>
 * </ol>
 * <p>
 * Ray casts are used to determine the Blocks and Entities that are expected to be hit:
 * <ol>
 *     <li>The block hit ray cast. This is calculated from {@link #lastPosition} to the current {@link #position}. If
 *     a block is hit, the missile's {@link #position} is updated to the block hit position. Blocks that are not
 *     collided with are recorded as passed.</li>
 *     <li>With a ray from {@link #lastPosition} to {@link #position}, this line will be used with each Entity in the
 *     vicinity of the missile to determine hit positions. For each entity expected to be hit by the missile along the
 *     path, a ray cast is performed from the closest point on the missile's path to the center of the bounding box
 *     of the entity. If the ray cast fails to detect a protecting block, then the entity can be safely said to
 *     be hit. Entities that are not collided with are recorded as passed.</li>
 * </ol>
 * <p>
 * Then, hit events are called for what was hit. Pass events are also called for all blocks and entities that were
 * passed by. If an entity is hit, no block hit event is called in that tick, because an entity hit supersedes a
 * block hit.
 * <p>
 * onTick() is called once at the end of each tick, after block and entity pass and hit events are called.
 */
public class Missile {

    /**
     * The physics NMS handler
     */
    private static final NMSPhysics physics = NMSHandler.getInterface().getNMSPhysics();

    /**
     * Seconds per tick for kinematics. Due to 20 ticks per second
     */
    private static final double DELTA_TIME = 0.05;

    /**
     * The threshold below which missile-related values are treated as 0.
     */
    private static final double EPSILON = 1E-6;

    /**
     * The minimum speed of the missile, in blocks per second.
     */
    public static final double MIN_SPEED = 0.0;

    /**
     * The minimum missile entity detection radius, in blocks.
     */
    public static final double MIN_ENTITY_DETECT_RADIUS = 0.05;

    /**
     * The maximum missile entity detection radius, in blocks.
     */
    public static final double MAX_ENTITY_DETECT_RADIUS = 2.0;

    /**
     * The default missile entity detection radius, in blocks.
     */
    public static final double DEFAULT_ENTITY_DETECT_RADIUS = 0.2;

    /**
     * The minimum mass of the missile
     */
    public static final double MIN_MASS = EPSILON;

    /**
     * The default mass of the missile
     */
    public static final double DEFAULT_MASS = 1.0;

    /**
     * The minimum drag of the missile.
     */
    public static final double MIN_DRAG = 0.0;

    /**
     * The default drag of the missile.
     */
    public static final double DEFAULT_DRAG = 0.0;

    /**
     * The minimum gravity of the missile, in blocks/s^2.
     */
    public static final double MIN_GRAVITY = -20.0;

    /**
     * The maximum gravity of the missile, in blocks/s^2.
     */
    public static final double MAX_GRAVITY = 20.0;

    /**
     * The standard gravity applied on earth, in meters/s^2
     */
    public static final double STANDARD_GRAVITY = 9.803;

    /**
     * No gravity on the missile
     */
    public static final double NO_GRAVITY = 0.0;

    /**
     * The default gravity of the missile, in blocks/s^2.
     */
    public static final double DEFAULT_GRAVITY = NO_GRAVITY;

    /**
     * The default death tick of a missile.
     */
    public static final long DEFAULT_DEATH_TICK = Long.MAX_VALUE;

    /**
     * The default return value for {@link #onCollideWithBlock(Block, Vector, BlockFace)} or any block collision
     * event.
     */
    public static final boolean DEFAULT_COLLIDE_WITH_BLOCK_RESULT = true;

    /**
     * The default return value for {@link #onBlockProtectsEntity(Block, Entity, Vector, BlockFace)} or any block
     * protection requirement for Entities.
     */
    public static final boolean DEFAULT_BLOCK_PROTECTS_ENTITY_RESULT = true;

    /**
     * The world of the Missile.
     */
    private World world = null;

    /**
     * The last position of this missile in its world. Used for calculating hit collisions.
     */
    private final Vector lastPosition = new Vector();

    /**
     * The position of this missile in its world.
     */
    private final Vector position = new Vector();

    /**
     * The velocity of this missile in blocks/s
     */
    private final Vector velocity = new Vector();

    /**
     * The radius around the missile's path within which entities are detected.
     */
    private double entityDetectRadius = DEFAULT_ENTITY_DETECT_RADIUS;

    /**
     * The mass applied to this missile. This will be used to determine how forces are applied on this missile.
     */
    private double mass = DEFAULT_MASS;

    /**
     * The coefficient of drag of this missile.
     */
    private double drag = DEFAULT_DRAG;

    /**
     * The acceleration due to gravity in blocks/s^2 applied on this missile.
     */
    private double gravity = DEFAULT_GRAVITY;

    /**
     * The force added onto this missile before the next tick happens, before division by mass.
     */
    private final Vector addedForces = new Vector();

    /**
     * The force added onto this missile before the next tick happens, after division by mass, meaning the mass of the
     * missile is NOT factored into these forces.
     */
    private final Vector addedForcesIgnoringMass = new Vector();

    /**
     * The number of ticks this missile has lived. Starts at 0, this is incremented by 1 each tick.
     */
    private long ticksLived = 0;

    /**
     * Once ticksLived is greater than or equal to this value, the missile dies; otherwise it stays alive and active.
     */
    private long deathTick = DEFAULT_DEATH_TICK;

    /**
     * If this value is true, the missile will die at the end of this tick.
     */
    private boolean isFinalTick = false;

    /**
     * The block collisions the fluid matters for when raytracing.
     */
    private FluidCollision blockFluidCollision = FluidCollision.ALWAYS;

    /**
     * If true, blocks that do not affect raytrace collisions will be ignored when raytracing.
     */
    private boolean blockIgnoreNonCollidable;

    /**
     * The Map containing entities that are currently being ignored by collision calculations and how many more ticks
     * they will continue to be so.
     */
    private final Map<UUID, Long> entityIgnoreTicks = new HashMap<>();

    /**
     * The runnable associated with this Missile. Set to null once the missile is dead.
     */
    private MissileRunnable missileRunnable = new MissileRunnable();

    /**
     * Gets the world this missile is in. The missile should have a valid world for a missile to function, except
     * for calculation purposes.
     *
     * @return the world this missile is in
     */
    public final World getWorld() {
        return world;
    }

    /**
     * Sets the world of this missile.
     *
     * @param world the world
     * @return this missile
     * @throws NullPointerException if world is null
     */
    public final Missile setWorld(World world) {
        this.world = Objects.requireNonNull(world, "world is null");
        return this;
    }

    /**
     * Gets the position of this missile in its world.
     *
     * @return the position of this missile
     */
    public final Vector getPosition() {
        // Returns a copy. Use setPosition to move the missile.
        return position.clone();
    }

    /**
     * Copies the position of this missile into a provided vector.
     *
     * @param position the vector to copy into
     */
    public final void getPosition(Vector position) {
        // Copies into the given vector without allocating a new one. A null argument fails at the
        // copy call.
        position.copy(this.position);
    }

    /**
     * Sets the position of this missile in its world.
     *
     * @param position the position
     * @return this missile
     * @throws NullPointerException if position is null
     */
    public final Missile setPosition(Vector position) {
        // Copies the components, so later changes to the argument do not move the missile.
        this.position.copy(Objects.requireNonNull(position, "position is null"));
        return this;
    }

    /**
     * Gets the last position of this missile in its world. This position is used for collision calculations.
     *
     * @return the last position of this missile
     */
    protected final Vector getLastPosition() {
        return lastPosition.clone();
    }

    /**
     * Copies the last position of this missile into a provided vector.
     *
     * @param lastPosition the vector to copy into
     * @throws NullPointerException if lastPosition is null
     */
    protected final void getLastPosition(Vector lastPosition) {
        Objects.requireNonNull(lastPosition, "lastPosition is null").copy(this.lastPosition);
    }

    /**
     * Gets the velocity of this missile in blocks/s.
     *
     * @return the velocity of this missile
     */
    public final Vector getVelocity() {
        // Returns the live vector, not a copy. Changes made through it bypass mass and take effect
        // in the next tick's physics.
        return velocity;
    }

    /**
     * Sets the velocity of this missile.
     *
     * @param velocity the velocity
     * @return this missile
     * @throws NullPointerException if velocity is null
     */
    public final Missile setVelocity(Vector velocity) {
        this.velocity.copy(Objects.requireNonNull(velocity));
        return this;
    }

    /**
     * Gets the direction of this missile, as a normalized Vector.
     *
     * @return the direction of this missile
     */
    public final Vector getDirection() {
        // Normalizes a copy of the velocity, so the stored velocity keeps its speed.
        return velocity.clone().normalize();
    }

    /**
     * Sets the direction and speed of this missile.
     *
     * @param direction the direction
     * @param speed the speed
     * @return this missile
     * @throws NullPointerException if direction is null
     */
    public final Missile setDirectionAndSpeed(Vector direction, double speed) {
        // Speed is not clamped here, unlike setSpeed. A negative speed points the velocity
        // opposite to direction.
        velocity.copy(direction.clone().normalize().multiply(speed));
        return this;
    }

    /**
     * Sets the direction of this missile while maintaining its current speed.
     *
     * @param direction the direction
     * @return this missile
     * @throws NullPointerException if direction is null
     */
    public final Missile setDirection(Vector direction) {
        // The current speed is read before velocity is replaced, so the old magnitude is kept.
        return setDirectionAndSpeed(direction, getSpeed());
    }

    /**
     * Gets the position and direction of this missile as a Location in its world.
     *
     * @return the location of this missile
     */
    public final Location getLocation() {
        // The facing is taken from velocity, not from a stored yaw or pitch.
        return position.toLocation(world).setDirection(velocity);
    }

    /**
     * Sets the world, position and direction of this missile to match with a Location, and sets its speed.
     *
     * @param location the Location
     * @param speed the speed
     * @return this missile
     * @throws NullPointerException if location is null
     */
    public final Missile setLocationAndSpeed(Location location, double speed) {
        Objects.requireNonNull(location, "location is null");
        // setWorld throws NullPointerException if the location has no world.
        setWorld(location.getWorld());
        setPosition(location.toVector());
        // The direction comes from the location's yaw and pitch.
        setDirectionAndSpeed(location.getDirection(), speed);
        return this;
    }

    /**
     * Sets the position and direction of this missile to match with a Location in its world, with the original speed
     * from before the change.
     *
     * @param location the Location
     * @return this missile
     * @throws NullPointerException if location is null
     */
    public final Missile setLocation(Location location) {
        // Reads the speed before the location's direction replaces the velocity.
        return setLocationAndSpeed(location, getSpeed());
    }

    /**
     * Gets the speed squared of this missile in blocks/s, squared.
     *
     * @return the speed of this missile, squared
     */
    public final double getSpeedSquared() {
        return velocity.lengthSquared();
    }

    /**
     * Gets the speed of this missile in blocks/s.
     *
     * @return the speed of this missile
     */
    public final double getSpeed() {
        return velocity.length();
    }

    /**
     * Sets the speed of this missile. It must be at least {@value #MIN_SPEED}. The input parameter will be clamped
     * at this minimum.
     *
     * @param speed the speed of this missile in blocks/s
     * @return this missile
     */
    public final Missile setSpeed(double speed) {
        // A negative speed becomes 0 instead of reversing direction. The direction still comes
        // from the current velocity.
        speed = (speed < 0.0)
                ? 0.0
                : speed;
        velocity.normalize().multiply(speed);
        return this;
    }

    /**
     * Gets the entity detection radius of this missile. This is the radius around the path of the missile within
     * which entities are detected.
     *
     * @return the entity detection radius of this missile
     */
    public final double getEntityDetectRadius() {
        return entityDetectRadius;
    }

    /**
     * Sets the entity detection radius of this missile. This is the radius around the path of the missile within
     * which entities are detected. The radius will be clamped between the minimum of
     * {@value #MIN_ENTITY_DETECT_RADIUS} and the maximum of {@value #MAX_ENTITY_DETECT_RADIUS} inclusive. The input
     * parameter will be clamped in this range.
     *
     * @param entityDetectRadius the entity detection radius of this missile in blocks
     * @return this missile
     */
    public final Missile setEntityDetectRadius(double entityDetectRadius) {
        // Example: 5 is stored as 2.0, and 0 is stored as 0.05.
        this.entityDetectRadius = (entityDetectRadius > MAX_ENTITY_DETECT_RADIUS)
                ? MAX_ENTITY_DETECT_RADIUS
                : ((entityDetectRadius < MIN_ENTITY_DETECT_RADIUS)
                ? MIN_ENTITY_DETECT_RADIUS
                : entityDetectRadius);
        return this;
    }

    /**
     * Gets the mass of this missile.
     *
     * @return the mass of this missile
     */
    public final double getMass() {
        return mass;
    }

    /**
     * Sets the mass of this missile. It must be a minimum value of {@value #MIN_MASS}. The input parameter will be
     * clamped at this minimum.
     *
     * @param mass the mass of this missile
     * @return this missile
     */
    public final Missile setMass(double mass) {
        // The floor of EPSILON keeps 1.0 / mass finite. Example: a mass of 0 is stored as 1e-6, so
        // a force of 1 changes velocity by 1e6 * 0.05 = 50000 blocks/s per tick.
        this.mass = (mass < MIN_MASS)
                ? MIN_MASS
                : mass;
        return this;
    }

    /**
     * Gets the coefficient of drag of this missile.
     *
     * @return the coefficient of drag of this missile
     */
    public final double getDrag() {
        return drag;
    }

    /**
     * Sets the drag coefficient of this missile, a value that must be at least {@value #MIN_DRAG} ({@code the true
     * minimum}). The input parameter will be clamped at this minimum.
     *
     * @param drag the drag coefficient of this missile
     * @return this missile
     */
    public final Missile setDrag(double drag) {
        // Negative drag is raised to 0, and the tick then skips the drag step.
        this.drag = (drag < MIN_DRAG)
                ? MIN_DRAG
                : drag;
        return this;
    }

    /**
     * Checks if this missile has gravity applied
     *
     * @return true if gravity is applied, false otherwise
     */
    public final boolean hasAppliedGravity() {
        // Small positive values up to EPSILON count as no gravity.
        return gravity > EPSILON;
    }

    /**
     * Gets the acceleration due to gravity on this missile in blocks/s^2.
     *
     * @return the acceleration due to gravity of this missile
     */
    public final double getGravity() {
        return gravity;
    }

    /**
     * Sets the acceleration due to gravity of this missile in blocks/s^2, a value that must be higher than
     * {@value #MIN_GRAVITY}, and lower than {@value #MAX_GRAVITY} inclusive. The input parameter will be clamped in
     * this range.
     *
     * @param gravity the acceleration due to gravity of this missile (downwards)
     * @return this missile
     */
    public final Missile setGravity(double gravity) {
        // Example: 30 is stored as 20.0, and -30 is stored as -20.0.
        this.gravity = (gravity < MIN_GRAVITY)
                ? MIN_GRAVITY
                : ((gravity > MAX_GRAVITY)
                ? MAX_GRAVITY
                : gravity);
        return this;
    }

    /**
     * Marks the effects of gravity as none.
     * <p>
     * This is equivalent to {@code setGravity(0.0)}.
     *
     * @return this missile
     */
    public final Missile setNoGravity() {
        gravity = 0.0;
        return this;
    }

    /**
     * Sets the effects of gravity as standard.
     * <p>
     * This is equivalent to {@code setGravity(STANDARD_GRAVITY)}.
     *
     * @return this missile
     */
    public final Missile setStandardGravity() {
        gravity = STANDARD_GRAVITY;
        return this;
    }

    /**
     * Sets the fluid collisions that the missile should consider to be collidable when raytracing for blocks. This
     * defaults to {@link FluidCollision#ALWAYS}.
     *
     * @param collision the new fluid collision for this missile
     */
    public final void setFluidCollision(FluidCollision collision) {
        this.blockFluidCollision = collision;
    }

    /**
     * Gets the fluid collisions that the missile considers to be collidable when raytracing for blocks. This
     * defaults to {@link FluidCollision#ALWAYS}.
     *
     * @return the fluid collision used for this missile
     */
    public final FluidCollision getFluidCollision() {
        return blockFluidCollision;
    }

    /**
     * Sets whether blocks that do not affect raytrace collisions should be ignored when raytracing. If a block
     * has no collision shape when putting it into a ray traces, and is instead something like grass or fire, it will
     * be ignored when raytracing if this is set to true.
     *
     * @param blockIgnoreNonCollidable whether the missile will ignore non-collidable blocks and pass through them
     */
    public final void setBlockIgnoreNonCollidable(boolean blockIgnoreNonCollidable) {
        this.blockIgnoreNonCollidable = blockIgnoreNonCollidable;
    }

    /**
     * Gets whether the missile is ignoring blocks that do not affect raytrace collisions, if such a block exists.
     *
     * @return true if the missile is ignoring non-collidable blocks, false otherwise
     */
    public final boolean getBlockIgnoreNonCollidable() {
        return blockIgnoreNonCollidable;
    }

    /**
     * Adds a force to this missile with an optional ability to ignore mass, resulting in the force being independent of
     * mass. Can be used to push around a missile in any direction.
     * <p>
     * Some things to note for this force application:
     * <ol>
     *     <li>If {@code ignoreMass} is set to true, the force is added to the velocity on the next missile tick,
     *     unaffected by mass.</li>
     *     <li>If {@code ignoreMass} is set to false, the force is divided by {@link #mass} before being added to the
     *     velocity on the next missile tick.</li>
     * </ol>
     * In the case that the missile needs to have the force applied within the current and following tick regardless of
     * the presence of a new missile tick, {@link #applyImpulse(Vector, boolean)} can be used to immediately change the
     * velocity. Note that referencing and adding to {@link #velocity} manually is not recommended due to mass
     * calculations, as {@link #getVelocity()} returns a reference to {@link #velocity}.</p>
     * <p>
     * <strong>Warning:</strong> the {@code force} Vector will be multiplied by the delta time of a tick ({@value
     * #DELTA_TIME} seconds in Minecraft) before being applied. This applies to both {@link #addedForces} and
     * {@link #addedForcesIgnoringMass}.
     *
     * @param force        the force to add
     * @param ignoreMass   whether this force should be independent of the mass of this missile
     * @return this missile
     * @throws NullPointerException if force is null
     */
    public final Missile addForce(Vector force, boolean ignoreMass) {
        Objects.requireNonNull(force, "force is null");
        if (ignoreMass) {
            // Forces add up over every call made before the next tick. The Vector add copies
            // components, so the caller's vector is not kept.
            addedForcesIgnoringMass.add(force);
        } else {
            addedForces.add(force);
        }
        return this;
    }

    /**
     * Applies an impulse to this missile with an optional ability to ignore mass, immediately changing velocity.
     * <p>
     * Some things to note for this impulse application:
     * <ol>
     *     <li>If {@code ignoreMass} is set to true, the impulse is immediately added to the current velocity before
     *     this method ends.</li>
     *     <li>If {@code ignoreMass} is set to false, the impulse is divided by {@link #mass} before being added to the
     *     current velocity.</li>
     * </ol>
     * In the case that the missile needs to have the force applied within the current tick or following tick or
     * regardless of the presence of a new missile tick, this method can be used to immediately change the velocity.
     * For forces that apply across multiple tick cycles, {@link #addForce(Vector, boolean)} can be used instead.</p>
     *
     * @param impulse        the impulse to add
     * @param ignoreMass     whether this impulse should be independent of the mass of this missile
     * @return this missile
     * @throws NullPointerException if impulse is null
     */
    public final Missile applyImpulse(Vector impulse, boolean ignoreMass) {
        Objects.requireNonNull(impulse, "impulse is null");
        if (ignoreMass) {
            velocity.add(impulse);
        } else {
            // The caller's vector is cloned before scaling, so it is left unchanged. Example:
            // impulse (0,10,0) at mass 2 adds 5 blocks/s upward right away.
            velocity.add(impulse.clone().multiply(1.0/mass));
        }
        return this;
    }

    /**
     * Adds a force Vector to this missile, affected by mass. Defaults to {@link #addForce(Vector, boolean)} with
     * ignoreMass set to false.
     * <p><strong>Warning: this does not modify the Vector. Aliases may cause problems. Please check it for multiple
     * referencing.</strong>
     *
     * @param force the force to add
     * @return this missile
     * @throws NullPointerException if force is null
     */
    public final Missile addForce(Vector force) {
        return addForce(force, false);
    }

    /**
     * Gets the number of ticks this missile has lived for, starting with 0 before the first tick of the missile.
     *
     * @return the number of ticks this missile has lived for.
     */
    public final long getTicksLived() {
        return ticksLived;
    }

    /**
     * Gets the tick value when this missile will die, in ticks. The missile dies if the number of ticks lived is
     * greater than or equal to this value.
     *
     * @return the death tick of this missile
     */
    public final long getDeathTick() {
        return deathTick;
    }

    /**
     * Sets the tick value when this missile will die, in ticks. The missile dies if the number of ticks lived is
     * greater than or equal to this value. Calling this function has no effect once the missile has been killed,
     * to prevent the missile from lingering or ticking when it's already considered to be dead.
     *
     * @param deathTick the death tick value of this missile
     * @return this missile
     */
    public final Missile setDeathTick(long deathTick) {
        // Once the missile has been killed, the death tick is frozen, so a later call cannot
        // extend its life.
        if (!isFinalTick) {
            this.deathTick = deathTick;
        }
        return this;
    }

    /**
     * Gets the remaining number of ticks until the missile expires. This remaining life is equivalent to
     * {@link #getDeathTick() deathTick} - {@link #getTicksLived() ticksLived}.
     *
     * @return deathTick - ticksLived
     */
    public final long getRemainingLife() {
        // With the default death tick this is Long.MAX_VALUE minus the age, not a count anyone
        // will reach.
        return deathTick - ticksLived;
    }

    /**
     * Sets the remaining life of this missile such that the tick value when the missile dies is ticksLived plus the
     * ticks to die. Calling this function has no effect once the missile has been killed.
     * <p>
     * This method is essentially {@code setDeathTick(ticksLived + ticks)}
     *
     * @param ticks the number of ticks this missile has left to live
     * @return this missile
     */
    public final Missile setRemainingLife(long ticks) {
        // ticksLived + ticks wraps to a negative number for values near Long.MAX_VALUE. That death
        // tick is already reached, so the missile ends at the end of the current tick.
        return setDeathTick(ticksLived + ticks);
    }

    /**
     * Gets the finality of this tick, whether the missile has been killed in this tick.
     *
     * @return whether this is the final tick
     */
    public final boolean isFinalTick() {
        return isFinalTick;
    }

    /**
     * No longer used by this missile; always returns an empty set.
     *
     * @return an empty set of ray cast flags
     */
    @Deprecated
    public final EnumSet<RayCastFlag> getRayCastFlags() {
        // Not read by the ray casts. The block ray uses the fluid-collision mode and the
        // ignore-non-collidable setting instead.
        return EnumSet.noneOf(RayCastFlag.class);
    }

    /**
     * Gets the current number of ticks the given entity, by UUID, will be ignored by collision calculations.
     * Decrements by one every tick that the entity is ignored.
     *
     * @param entityId the UUID of the entity to check
     * @return the number of ignore ticks, 0 or less means they aren't being ignored
     * @throws NullPointerException if entityId is null
     */
    public final long getEntityIgnoreTicks(UUID entityId) {
        Objects.requireNonNull(entityId, "entityId is null");
        // An entity that is not being ignored has no entry, so the result is 0.
        return entityIgnoreTicks.getOrDefault(entityId, 0L);
    }

    /**
     * Gets the current number of ticks the given entity will be ignored by collision calculations. Decrements by one
     * every tick that the entity is ignored.
     *
     * @param entity the entity to check
     * @return the number of ignore ticks, 0 or less means they aren't being ignored
     * @throws NullPointerException if entity is null
     */
    public final long getEntityIgnoreTicks(Entity entity) {
        return getEntityIgnoreTicks(Objects.requireNonNull(entity, "entity is null").getUniqueId());
    }

    /**
     * Sets the current number of ticks the given entity, by UUID, will be ignored by collision calculations.
     * Decrements by one every tick that the entity is ignored.
     *
     * @param entityId the UUID of the entity to set
     * @param ignoreTicks the number of ignore ticks, 0 or less means they aren't being ignored
     * @throws NullPointerException if entityId is null
     */
    public final Missile setEntityIgnoreTicks(UUID entityId, long ignoreTicks) {
        Objects.requireNonNull(entityId, "entityId is null");
        // Counts of 0 or less remove the entry instead of storing them, so the map only ever holds
        // positive counts.
        if (ignoreTicks > 0) {
            entityIgnoreTicks.put(entityId, ignoreTicks);
        } else {
            entityIgnoreTicks.remove(entityId);
        }
        return this;
    }

    /**
     * Sets the current number of ticks the given entity will be ignored by collision calculations.
     * Decrements by one every tick that the entity is ignored.
     *
     * @param entity the entity to set
     * @param ignoreTicks the number of ignore ticks, 0 or less means they aren't being ignored
     * @throws NullPointerException if entity is null
     */
    public final Missile setEntityIgnoreTicks(Entity entity, long ignoreTicks) {
        return setEntityIgnoreTicks(Objects.requireNonNull(entity, "entity is null").getUniqueId(), ignoreTicks);
    }

    /**
     * Checks if the missile is still active, i.e. if it has not yet ended its lifecycle.
     *
     * @return true if the missile hasn't ended its lifecycle, false otherwise.
     */
    public final boolean isActive() {
        // The runnable is set to null only when the final tick ends. A missile that was never
        // fired therefore still reports itself as active.
        return missileRunnable != null;
    }

    /**
     * Fires this missile from its current position, if it hasn't been fired yet and is still active. Unexpected
     * results may occur if the missile is changed after firing.
     *
     * @throws IllegalStateException if {@code world} is null
     */
    public final void fireMissile() {
        // The world is checked even for a dead missile, so a dead missile with no world still
        // throws here.
        if (world == null) {
            throw new IllegalStateException("Missile must have a world to exist in");
        }
        // After death this does nothing. A second call while alive is absorbed by the runnable's
        // own isFired guard.
        if (isActive()) {
            missileRunnable.fireMissile();
        }
    }

    /**
     * Checks whether the missile is fired, i.e. if {@link #fireMissile()} was called beforehand. This can be used to
     * ensure that a method doesn't get called before the missile is supposed to start up.
     *
     * @return true if the missile is active and fired, false otherwise.
     */
    public final boolean isFired() {
        // Returns false after death even though the missile was fired, because isActive() is
        // checked first.
        return isActive() && missileRunnable.isFired();
    }

    /**
     * Causes this missile to die at the end of the current tick.
     */
    public final void kill() {
        // Setting deathTick to ticksLived also satisfies the age check. getRemainingLife() then
        // returns 0, and later setDeathTick calls are ignored because isFinalTick is set.
        deathTick = ticksLived;
        isFinalTick = true;
    }

    /**
     * Called after the missile is fired and scheduled. Use this space to instantiate values that need to
     * be calculated or immutable. This only happens if the missile is to be fired when this is called.
     */
    protected void onAwake() {
    }

    /**
     * Prepares for the start of the missile on the first tick. This step is called at the beginning of the first
     * tick, before the physics calculations.
     */
    protected void onStart() {
    }

    /**
     * Called at the end of each missile tick to play effects over the missile. If the missile is expected to die at
     * the end of this tick, ensure that the code in the method calls {@link Missile#kill()}.
     * <p>
     * This method is called after all physics and raycast calculations are done.
     *
     * @see #onFinalTick()
     */
    protected void onTick() {
    }

    /**
     * Handles the final tick cycle of the missile.
     * <p>
     * This method is called after this tick if {@link #isFinalTick} is true or the death tick has been reached.
     *
     * @see #onTick()
     */
    protected void onFinalTick() {
    }

    /**
     * Returning false records the block as passed and lets the ray continue. Returning true stops
     * the missile at hitPoint.
     */
    protected boolean onCollideWithBlock(Block block, Vector hitPoint, BlockFace hitFace) {
        return DEFAULT_COLLIDE_WITH_BLOCK_RESULT;
    }

    /**
     * Returning true means this block shields the entity, which then gets neither a hit nor a pass
     * event. Returning false lets the ray continue towards the entity centre.
     */
    protected boolean onBlockProtectsEntity(Block block, Entity blockPassedEntity, Vector hitPoint, BlockFace hitFace) {
        return DEFAULT_BLOCK_PROTECTS_ENTITY_RESULT;
    }

    /**
     * By default, armor stands are recorded as passed instead of hit, and every other entity is a
     * hit.
     */
    protected boolean onCollideWithEntity(Entity entity) {
        return !(entity instanceof ArmorStand);
    }

    /**
     * Handles the entity hit at the last possible position that the missile is at before hitting the entity.
     *
     * @param hitEntity the entity hit
     * @param hitOrigin the location of origin of the hit, the exact location that the missile hit the entity
     * @param hitForce  the force that hit the entity, equal to the velocity
     */
    protected void onEntityHit(Entity hitEntity, Vector hitOrigin, Vector hitForce) {
    }

    /**
     * Handles the entity pass at the last possible position that the missile is at before hitting the entity.
     *
     * @param passEntity the entity passed
     * @param passPoint the location of origin of the pass, the exact location that the missile hit the entity
     * @param hitForce  the force that hit the entity, equal to the velocity
     */
    protected void onEntityPassed(Entity passEntity, Vector passPoint, Vector hitForce) {
    }

    /**
     * Handles the block hit at the last possible position that the missile is at before hitting the block.
     *
     * @param hitBlock the block hit
     * @param hitPoint the location of the block face hit by the missile
     * @param hitFace  the face of the block hit by the missile
     */
    protected void onBlockHit(Block hitBlock, Vector hitPoint, BlockFace hitFace, Vector hitForce) {
    }

    /**
     * Handles the block pass at the last possible position that the missile is at before hitting the block.
     *
     * @param passBlock the block passed
     * @param passPoint  the location of the block face passed by the missile
     * @param passFace   the face of the block passed by the missile
     */
    protected void onBlockPassed(Block passBlock, Vector passPoint, BlockFace passFace, Vector passForce) {
    }

    /**
     * The Runnable associated with this missile. Do not share this runnable unless absolutely intended.
     */
    private final class MissileRunnable extends BukkitRunnable {

        /**
         * One-way flag. Once set, it is never cleared, which guards against scheduling this
         * runnable twice.
         */
        private boolean isFired = false;

        /**
         * Checks if the runnable is running, i.e. if it is fired.
         *
         * @return true if the runnable is being ticked, false otherwise.
         */
        public boolean isFired() {
            return isFired;
        }

        /**
         * Fires the runnable, under the conditions that it has not yet been fired.
         */
        public void fireMissile() {
            if (!isFired) {
                // Runs every tick starting one tick after firing. isFired is set before onAwake,
                // so a fireMissile() call made from within onAwake cannot schedule a second task.
                runTaskTimer(Heroes.getInstance(), 1L, 1L);
                isFired = true;
                try {
                    // onAwake runs synchronously here, always before the first run(). If it
                    // throws, the exception is printed and the missile still ticks.
                    onAwake();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void run() {

            // ticksLived is still 0 only on the first run, because it is incremented just below.
            // onStart therefore runs exactly once, and before any physics.
            if (ticksLived == 0) {
                try {
                    onStart();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // MISSILE PHYSICS ZONE BEGIN

            ticksLived++;

            // Gravity is added to addedForces, so it is divided by mass like any other force. With
            // standard gravity 9.803, mass 1 changes velocity by 9.803 * 0.05 ≈ 0.49 blocks/s per
            // tick, and mass 2 changes it by about 0.245. Positive values up to EPSILON count as
            // no gravity.
            if (hasAppliedGravity()) {
                addedForces.add(new Vector(0.0, -gravity, 0.0));
            }

            // Drag pushes against the direction of travel with magnitude 0.5 * drag * speed².
            // Example: drag 0.1 at speed 20 gives a force of 0.5 * 0.1 * 400 = 20, which at mass 1
            // takes 20 * 0.05 = 1 block/s off the speed this tick. A drag of 0 skips this step
            // entirely.
            if (drag > 0 && velocity.lengthSquared() > 0) {
                Vector dragForce = new Vector().copy(velocity)
                        .normalize()
                        .multiply(-0.5 * drag * velocity.lengthSquared());
                addedForces.add(dragForce);
            }

            // Mass divides only addedForces. addedForcesIgnoringMass is added after that division,
            // and the sum is scaled by DELTA_TIME to turn it into a velocity change for one tick.
            velocity.add(addedForces.multiply(1.0 / mass)
                    .add(addedForcesIgnoringMass)
                    .multiply(DELTA_TIME));
            // Added forces act on this tick only.
            addedForces.zero();
            addedForcesIgnoringMass.zero();
            // lastPosition must be copied before position advances. The block ray, the entity
            // capsule and every hit distance start from it.
            lastPosition.copy(position);
            // Position advances using the velocity already updated above. Example: 20 blocks/s
            // moves 20 * 0.05 = 1 block per tick.
            position.add(velocity.clone().multiply(DELTA_TIME));

            // MISSILE PHYSICS ZONE END

            // MISSILE RAYCASTS ZONE BEGIN

            Vector missileRay = position.clone().subtract(lastPosition);
            // This is 0 when the missile did not move this tick. The entity phase relies on the
            // dot == 0 branch to handle that case.
            final double missileRayLengthSq = missileRay.lengthSquared();

            // Phase: Block raycast

            BlockCollision hitBlock = null;
            List<BlockCollision> passedBlocks = new ArrayList<>();

            // Only this block ray honours the fluid-collision mode and the ignore-non-collidable
            // setting. The protection ray cast towards entities below uses the plain overload.
            Iterator<RayCastHit> rayCastHitBlocks = physics.rayCastBlocksAll(world, lastPosition,
                    position, blockFluidCollision,
                    blockIgnoreNonCollidable);

            // The loop ends at the first block that collides. Blocks the iterator would yield
            // after it are never examined, so they fire neither hit nor pass events.
            while (hitBlock == null && rayCastHitBlocks.hasNext()) {
                final RayCastHit rayCastHitBlock = rayCastHitBlocks.next();
                final Block block = rayCastHitBlock.getBlock(world);
                final Vector hitPoint = rayCastHitBlock.getPoint();
                final BlockFace hitFace = rayCastHitBlock.getFace();

                // If onCollideWithBlock throws, the block counts as a collision and the missile
                // stops there.
                boolean collideWithBlock = true;
                try {
                    collideWithBlock = onCollideWithBlock(block, hitPoint, hitFace);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                final double hitDistanceSq = hitPoint.clone().subtract(lastPosition).lengthSquared();
                final BlockCollision blockCollision = new BlockCollision(block, hitPoint, hitFace, hitDistanceSq);
                if (collideWithBlock) {
                    // The missile stops at the block hit point. The entity capsule below is built
                    // from lastPosition to this shortened position, so entities beyond the block
                    // are not searched this tick. This is why the block phase must run before the
                    // entity phase.
                    position.copy(hitPoint);
                    hitBlock = blockCollision;
                } else {
                    passedBlocks.add(blockCollision);
                }
            }

            // Phase: Entity raycasts

            EntityCollision hitEntity = null;
            List<EntityCollision> passedEntities = new ArrayList<>();
            // Extend the ray into a capsule
            List<Entity> entitiesInPath = physics.getEntitiesInVolume(world, null,
                    physics.createCapsule(lastPosition, position, entityDetectRadius));

            for (Entity entity : entitiesInPath) {

                // Check for ignore ticks, if so decrement
                long ignoreTicks = entityIgnoreTicks.getOrDefault(entity.getUniqueId(), 0L);
                // An ignore count is only used up on ticks when the entity is inside the capsule.
                // Such an entity is neither hit nor passed on those ticks.
                if (ignoreTicks > 0) {
                    ignoreTicks--;
                    entityIgnoreTicks.put(entity.getUniqueId(), ignoreTicks);
                    continue;
                }
                // When an entity is no longer ignored, its entry is dropped, so the map keeps only
                // positive counts.
                entityIgnoreTicks.remove(entity.getUniqueId());

                final Vector entityCenter = physics.getEntityAABB(entity).getCenter();
                final double dot = missileRay.dot(entityCenter.clone().subtract(lastPosition));
                // A negative dot means the entity centre lies behind lastPosition relative to the
                // direction of travel. Such entities are neither hit nor passed, and they still
                // use up an ignore tick above if they had one.
                if (dot < 0) {
                    continue; // behind the missile, do not detect
                }
                final Vector missileHit;
                // When the missile did not move this tick, missileRayLengthSq is 0 and every dot
                // is 0. This branch then uses lastPosition, so the division in the last branch is
                // never reached with a zero divisor.
                if (dot == 0) {
                    missileHit = lastPosition.clone();
                } else if (dot >= missileRayLengthSq) {
                    missileHit = position.clone();
                } else {
                    // Projects the entity centre onto the path to find the nearest point on it.
                    // Example: lastPosition (0,0,0) and position (4,0,0) give ray (4,0,0) and
                    // lengthSq 16. A centre at (1,1,0) gives dot 4, so the fraction is 4/16 = 0.25
                    // and missileHit is (1,0,0).
                    missileHit = lastPosition.clone().add(missileRay.clone().multiply(dot / missileRayLengthSq));
                }

                // Ray cast to entity center until it's covered
                final Iterator<RayCastHit> rayCastHitEntityBlocks = physics.rayCastBlocksAll(world, missileHit, entityCenter);
                // This stays true only while no block on the line from missileHit to the entity
                // centre has reported protection. The first block that protects ends the scan, and
                // the entity is then skipped with no hit and no pass event.
                boolean blockProtectsEntity = true;
                while (blockProtectsEntity && rayCastHitEntityBlocks.hasNext()) {
                    final RayCastHit rayCastHitBlock = rayCastHitEntityBlocks.next();
                    final Block block = rayCastHitBlock.getBlock(world);
                    final Vector hitPoint = rayCastHitBlock.getPoint();
                    final BlockFace hitFace = rayCastHitBlock.getFace();

                    // If onBlockProtectsEntity throws, the block counts as protecting, so a
                    // failing callback shields the entity.
                    boolean protectsEntity = true;
                    try {
                        protectsEntity = onBlockProtectsEntity(block, entity, hitPoint, hitFace);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (protectsEntity) {
                        blockProtectsEntity = false;
                    }
                }

                if (blockProtectsEntity) {
                    // Squared distance from lastPosition to missileHit along the path. In the
                    // example above it is (1,0,0) squared = 1. It is compared with block hit
                    // distances, which are measured from the same origin.
                    final double hitDistanceSq = missileRay.clone().multiply(dot / missileRayLengthSq).lengthSquared();
                    // If onCollideWithEntity throws, this stays false and the entity is recorded
                    // as passed rather than hit.
                    boolean collideWithEntity = false;
                    try {
                        collideWithEntity = onCollideWithEntity(entity);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (collideWithEntity) {
                        // Only the nearest colliding entity is kept. On equal distances the entity
                        // found first stays.
                        if (hitEntity == null || hitDistanceSq < hitEntity.hitDistanceSq) {
                            hitEntity = new EntityCollision(entity, entityCenter, missileHit, hitDistanceSq);
                        }
                    } else {
                        passedEntities.add(new EntityCollision(entity, entityCenter, missileHit, hitDistanceSq));
                    }
                }
            }

            // Phase: Apply raycast events

            // First, call back the hit entity and block hits in that order
            double appliedHitDistanceSq = Long.MAX_VALUE;
            // An entity hit takes precedence over a block hit. The position already moved to the
            // block hit point is overwritten with the entity's nearest path point.
            // appliedHitDistanceSq starts at a very large value so that, with no hit, it excludes
            // nothing.
            if (hitEntity != null) {
                // Hit entity
                appliedHitDistanceSq = Math.min(appliedHitDistanceSq, hitEntity.hitDistanceSq);

                // Set the position and call the event
                position.copy(hitEntity.hitOrigin);
                try {
                    onEntityHit(hitEntity.entity, hitEntity.hitOrigin, velocity.clone());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Kill the missile on hit
                kill();
            } else if (hitBlock != null) {
                // Hit block
                appliedHitDistanceSq = Math.min(appliedHitDistanceSq, hitBlock.hitDistanceSq);

                // Position is already set, call the event
                try {
                    onBlockHit(hitBlock.block, hitBlock.hitPoint, hitBlock.hitFace, velocity.clone());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Kill the missile on hit
                kill();
            }

            // Second, call back the pass blocks and entities before the hit. Pass events do not cause death
            for (BlockCollision blockCollision : passedBlocks) {
                // Passed blocks are filtered only when a block was hit. They are then compared
                // with appliedHitDistanceSq, which holds the entity's distance if an entity hit
                // took precedence. With no block hit, every passed block fires.
                if (hitBlock == null || blockCollision.hitDistanceSq < appliedHitDistanceSq) {
                    try {
                        onBlockPassed(blockCollision.block, blockCollision.hitPoint, blockCollision.hitFace,
                                velocity.clone());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            for (EntityCollision entityCollision : passedEntities) {
                // Passed entities are filtered only when an entity was hit. Only those nearer than
                // the applied hit distance fire.
                if (hitEntity == null || entityCollision.hitDistanceSq < appliedHitDistanceSq) {
                    try {
                        onEntityPassed(entityCollision.entity, entityCollision.hitOrigin, velocity.clone());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // MISSILE RAYCASTS ZONE END

            try {
                // onTick runs before the final-tick check, so a kill() or setDeathTick() made
                // inside it ends the missile at the end of this same tick.
                onTick();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The missile ends either through kill(), which also sets deathTick, or through the
            // age check. With the default death tick of Long.MAX_VALUE, only kill() ends it in
            // practice.
            if (isFinalTick || ticksLived >= deathTick) {
                cancel();
                // This is cleared before onFinalTick runs, so isActive() and isFired() already
                // return false there, and a later fireMissile() does nothing.
                missileRunnable = null; // Set the runnable to null; ensure it is never reused
                try {
                    onFinalTick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * One block met by the block ray. hitDistanceSq is the squared distance from lastPosition to
     * hitPoint, kept squared so that distances can be compared without square roots.
     */
    private static class BlockCollision {
        public final Block block;
        public final Vector hitPoint;
        public final BlockFace hitFace;
        public final double hitDistanceSq;

        public BlockCollision(Block block, Vector hitPoint, BlockFace hitFace, double hitDistanceSq) {
            this.block = block;
            this.hitPoint = hitPoint;
            this.hitFace = hitFace;
            this.hitDistanceSq = hitDistanceSq;
        }
    }

    /**
     * One entity met along the path. hitOrigin is the nearest point on the missile's segment, and
     * hitDistanceSq is its squared distance from lastPosition, on the same scale as
     * BlockCollision.
     */
    private static class EntityCollision {
        public final Entity entity;
        public final Vector entityCenter;
        public final Vector hitOrigin;
        public final double hitDistanceSq;

        public EntityCollision(Entity entity, Vector entityCenter, Vector hitOrigin, double hitDistanceSq) {
            this.entity = entity;
            this.entityCenter = entityCenter;
            this.hitDistanceSq = hitDistanceSq;
            this.hitOrigin = hitOrigin;
        }
    }
}
