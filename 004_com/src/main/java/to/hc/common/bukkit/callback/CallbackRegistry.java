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
 * A global registry for storing callbacks
 * {@link Callback} instances stored in this registry can be removed at any time.
 */
public final class CallbackRegistry
{
	//Singleton Instance
	private static CallbackRegistry self = new CallbackRegistry();

	//Maps each Callback to its unique id; entries expire ten minutes after being written
	private final LoadingCache<Callback, UUID> cache = CacheBuilder.newBuilder().expireAfterWrite(10, TimeUnit.MINUTES).removalListener(new RemovalListener<Callback, UUID>()
	{
		// Keeps the inverse map in step when an entry expires or is invalidated; the two-argument
		// remove only drops the id if it still maps to this callback.
		@Override
		public void onRemoval(@Nonnull RemovalNotification<Callback, UUID> notification)
		{
			inverseCache.remove(notification.getValue(), notification.getKey());
		}
	}).build(new CacheLoader<Callback, UUID>()
	{
		// Runs once per callback while it is cached, so a callback keeps one id until its entry
		// expires.
		@Override
		public UUID load(@Nonnull Callback callback) throws Exception
		{
			//We simply use randomized UUIDs
			UUID uniqueId = UUID.randomUUID();

			//Keep track of the relation so we can lookup
			callback.setUniqueId(uniqueId);
			// putIfAbsent keeps any callback already stored under this id in place.
			inverseCache.putIfAbsent(uniqueId, callback);
			return uniqueId;
		}
	});

	//Inverse unique id -> Callback mapping so that we can lookup Callback's by key
	private final ConcurrentMap<UUID, Callback> inverseCache = Maps.newConcurrentMap();

	/**
	 * Returns the single shared registry.
	 */
	public static CallbackRegistry get()
	{
		return self;
	}


	/**
	 * Repeated calls with the same callback return the same id until the entry expires ten minutes
	 * after creation.
	 */
	@Nonnull
	public UUID create(@Nonnull Callback callback)
	{
		Preconditions.checkNotNull(callback, "callback");
		return cache.getUnchecked(callback);
	}

	/**
	 * Empty once the callback has expired or been removed.
	 */
	@Nonnull
	public Optional<Callback> get(@Nonnull UUID uniqueId)
	{
		Preconditions.checkNotNull(uniqueId, "unique id");
		return Optional.ofNullable(inverseCache.get(uniqueId));
	}

	/**
	 * Clears both maps; invalidating the cache entry also fires the removal listener, which finds
	 * the id already gone.
	 */
	void remove(@Nonnull UUID uniqueId)
	{
		Preconditions.checkNotNull(uniqueId, "unique id");
		final Callback callback = inverseCache.remove(uniqueId);
		if (callback != null)
		{
			cache.invalidate(callback);
		}
	}
}
