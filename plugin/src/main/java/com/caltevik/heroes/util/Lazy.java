/*
 * Computes a value on first get() and caches it using double-checked locking. The volatile field
 * makes a published instance visible to all threads, and the lock on the supplier lets only one
 * thread compute. A null result is not cached, so the supplier runs again.
 */
package com.caltevik.heroes.util;

import com.caltevik.heroes.api.annotation.ThreadSafe;

import java.util.function.Supplier;

@ThreadSafe
public class Lazy<T> {
    private final Supplier<T> supplier;
    private volatile T instance = null;

    public Lazy(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public T get() {
        // First check
        T result = instance;
        // The fast path skips the lock once a value has been published.
        if (result != null) {
            return result;
        }

        // Enter block
        synchronized (supplier) {
            // Second check
            result = instance;

            // Set the result
            if (result == null) {
                // Re-checked under the lock so that a thread that waited on the lock does not
                // compute a second time.
                instance = result = supplier.get();
            }

            // Return the result
            return result;
        }
    }
}
