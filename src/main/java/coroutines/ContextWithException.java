/*
 * A CoroutineContext that carries a Throwable alongside another context, delegating fold, get,
 * minusKey and plus to that context unchanged.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ContextWithException implements CoroutineContext {
    public final Throwable exception;
    private final CoroutineContext context;

    public ContextWithException(Throwable exception, CoroutineContext context) {
        super();
        this.exception = exception;
        this.context = context;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return context.fold(initial, operation);
    }

    @Override
    public Element get(Key key) {
        return context.get(key);
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        return context.minusKey(key);
    }

    /**
     * The result is the wrapped context combined with the argument, so it no longer carries
     * exception.
     */
    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return this.context.plus(context);
    }
}
