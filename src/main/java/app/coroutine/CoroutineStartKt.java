package app.coroutine;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Starts coroutines through their intercepted continuation.
 *
 * If the code that starts a coroutine throws an exception, then this
 * exception is routed through the completion continuation and rethrown.
 */
public abstract class CoroutineStartKt {
    /**
     * If any step throws, resumeWithException hands the throwable to completion and rethrows it,
     * so the caller still sees the failure.
     */
    public static final void startCoroutine(Continuation continuation, Continuation completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            // Java cannot call the synthetic $default bridge; mask 2 meant onCancellation = null.
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    /**
     * Same as startCoroutine, but the continuation is built from block, receiver and completion,
     * and onCancellation is passed along.
     */
    public static final void startCoroutineWithReceiver(Function2 block, Object receiver, Continuation completion, Function1 onCancellation) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }

    }

    // Default-argument bridge: bit 4 of the mask leaves onCancellation unset.
    public static void startCoroutineWithReceiver(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
        // Other mask bits and the marker are ignored; every other argument is passed through
        // unchanged.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }

        startCoroutineWithReceiver(block, receiver, completion, onCancellation);
    }

    /**
     * Always ends by throwing, so the catch blocks that call it never return normally. Completion
     * is resumed before the rethrow.
     */
    private static final void resumeWithException(Continuation completion, Throwable e) {
        completion.resumeWith(ResultKt.createFailure(e));
        throw rethrow(e);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so checked throwables pass without a throws
        // clause. The declared return type lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }
}
