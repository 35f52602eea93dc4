/*
 * Declares three shared kotlinx.coroutines Symbol constants, each labelled with its own name, for
 * use as marker values.
 */
package coroutines;

import kotlinx.coroutines.internal.Symbol;

public abstract class CoroutineSymbols {
    public static final Symbol NULL = new Symbol("NULL");
    public static final Symbol UNINITIALIZED = new Symbol("UNINITIALIZED");
    public static final Symbol DONE = new Symbol("DONE");
}
