/*
 * Pairs accepts, which tests an object, with select, which maps it to continuations.
 */
package coroutines;

import kotlin.coroutines.Continuation;

public abstract class ContinuationSelector {
    public abstract Continuation[] select(Object p);

    public abstract boolean accepts(Object p);
}
