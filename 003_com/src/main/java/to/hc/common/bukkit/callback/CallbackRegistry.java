/*
 * Maps callbacks to random UUIDs and back, keeping each pair for ten minutes after it is created.
 * create goes through the cache loader, which makes the UUID, stamps it on the callback and
 * records it in the reverse map. The removal listener clears that reverse entry on expiry or
 * invalidation. get reads only the reverse map, after forcing pending expirations.
 */
package to.hc.common.bukkit.callback;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.collect.Maps;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public final class CallbackRegistry {

    /**
     * Built once at class load and shared through get().
     */
    private static CallbackRegistry self;
    static {
        self = new CallbackRegistry();
    }

    public static CallbackRegistry get() {
        return self;
    }

    /**
     * Keyed by the callback itself, so creating a callback equal to one still cached returns its
     * existing UUID.
     */
    private final LoadingCache<Callback, UUID> cache = CacheBuilder.newBuilder()
        .expireAfterWrite(10, TimeUnit.MINUTES)
        .removalListener(new RemovalListener<Callback, UUID>() {
            public void onRemoval(@Nonnull RemovalNotification<Callback, UUID> notification) {
                // The two-argument remove drops the entry only while it still points at this
                // callback.
                inverseCache.remove(notification.getValue(), notification.getKey());
            }
        })
        .build(new CacheLoader<Callback, UUID>() {
            @Override
            public UUID load(@Nonnull Callback callback) throws Exception {
                UUID uniqueId = UUID.randomUUID();
                callback.setUniqueId(uniqueId);
                inverseCache.putIfAbsent(uniqueId, callback);
                return uniqueId;
            }
        });

    /**
     * Declared after cache, but used only inside its loader and listener, which run after
     * construction.
     */
    private final ConcurrentMap<UUID, Callback> inverseCache = Maps.newConcurrentMap();

    /**
     * Creates a callback with the given data.
     *
     * @param callback data of the callback
     *
     * @return a unique id of the callback
     */
    @Nonnull
    public UUID create(@Nonnull Callback callback) {
        Preconditions.checkNotNull(callback, "callback");

        return cache.getUnchecked(callback);
    }

    /**
     * Retrieves the saved object based on the id.
     *
     * @param uniqueId a unique id
     *
     * @return the associated callback
     */
    @Nonnull
    public Optional<Callback> get(@Nonnull UUID uniqueId) {
        Preconditions.checkNotNull(uniqueId, "unique id");
        // Guava expires entries lazily; without this, a callback past ten minutes could still be
        // returned.
        cache.cleanUp();

        return Optional.ofNullable(inverseCache.get(uniqueId));
    }

    /**
     * Removes the callback from registry.
     *
     * @param uniqueId the id to remove
     */
    void remove(@Nonnull UUID uniqueId) {
        Preconditions.checkNotNull(uniqueId, "unique id");
        final Callback callback = inverseCache.remove(uniqueId);

        if (callback != null) {
            // Fires the removal listener, whose reverse-map removal finds nothing left to drop.
            cache.invalidate(callback);
        }
    }
}
