/*
 * Holds one shared zero-length Continuation array for reuse as an empty result.
 */
package coroutines;

import kotlin.coroutines.Continuation;

public abstract class Continuations {
    public static final Continuation[] EMPTY = new Continuation[0];
}
