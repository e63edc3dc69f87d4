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

/**
 * A special implementation of a callback registry that associates and maps out callbacks to
 * expirable UUIDs.
 */
public final class CallbackRegistry {

    // Singleton-ish accesses.
    private static final CallbackRegistry self = new CallbackRegistry();

    /**
     * Retrieves the callback registry.
     *
     * @return - registry instance.
     */
    public static CallbackRegistry get() {
        return self;
    }

    // The cache of callbacks to uniqueids
    private final LoadingCache<Callback, UUID> cache = CacheBuilder
            .newBuilder()
            .expireAfterWrite(10, TimeUnit.MINUTES)
            .removalListener(new RemovalListener<Callback, UUID>() {
                // Runs on expiry and on explicit invalidation; the two-argument remove only drops
                // the entry if it still maps to this callback.
                @Override
                public void onRemoval(@Nonnull RemovalNotification<Callback, UUID> notification) {
                    // Clear inverse when this expires
                    inverseCache.remove(notification.getValue(), notification.getKey());
                }
            })
            .build(new CacheLoader<Callback, UUID>() {
                @Override
                public UUID load(@Nonnull Callback callback) throws Exception {
                    // The id is set on the callback and stored in the inverse map before the cache
                    // entry exists, so a lookup by id works as soon as create returns.
                    UUID uniqueId = UUID.randomUUID();
                    callback.setUniqueId(uniqueId);
                    inverseCache.putIfAbsent(uniqueId, callback);
                    return uniqueId;
                }
            });

    // Allows for quick matching for later processing.
    private final ConcurrentMap<UUID, Callback> inverseCache = Maps.newConcurrentMap();

    /**
     * Creates a unique id for the given callback.  Will create these ids once and map to them
     * until they expire.
     *
     * @param callback - callback to match.
     * @return - the uuid used to match to the callback.
     */
    @Nonnull
    public UUID create(@Nonnull Callback callback) {
        Preconditions.checkNotNull(callback, "callback");
        // Loads on first call for this callback; later calls return the cached id without touching
        // the inverse map.
        return this.cache.getUnchecked(callback);
    }

    /**
     * Retrieves the callback based on the uniqueId provided.
     *
     * @param uniqueId - the id to lookup.
     * @return - optional value containing the callback, if present.
     */
    @Nonnull
    public Optional<Callback> get(@Nonnull UUID uniqueId) {
        Preconditions.checkNotNull(uniqueId, "unique id");
        cache.cleanUp();
        return Optional.ofNullable(this.inverseCache.get(uniqueId));
    }

    /**
     * Removes the uniqueId and callback mapping based on a uniqueId.
     *
     * @param uniqueId - the id to remove.
     */
    void remove(@Nonnull UUID uniqueId) {
        Preconditions.checkNotNull(uniqueId, "unique id");
        // Removing from the inverse map first means the listener's remove on invalidation finds
        // nothing left to do.
        Callback callback = this.inverseCache.remove(uniqueId);
        if (callback != null)
            this.cache.invalidate(callback);
    }
}
