package to.hc.common.core.util;

/**
 * Encapsulates deferred object loading.
 * 
 * @param <T>
 *            the encapsulated object type
 */
public abstract class LazyLoad<T> {

	/**
	 * The loaded flag, not a null check, marks completion, so a null result from load() is cached
	 * and load() runs at most once.
	 */
	private T value;
	private boolean loaded;

	public final T get() {
		if (!loaded) {
			value = load();
			loaded = true;
		}
		return value;
	}

	public final boolean isLoaded() {
		return loaded;
	}

	protected abstract T load();
}
