package app.coroutine;

import j.k_2;
import j.l_2;
import j.q_2;

import kotlinx.coroutines.internal.g_2;

import l.d_2;

import m.b_2;

import s.p_2;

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
    public static final void startCoroutine(d_2 continuation, d_2 completion) {
        try {
            d_2 intercepted = b_2.b(continuation);
            k_2.a_2 companion = k_2.e;
            g_2.c(intercepted, k_2.a(q_2.a), null, 2, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    /**
     * Same as startCoroutine, but the continuation is built from block, receiver and completion,
     * and onCancellation is passed along.
     */
    public static final void startCoroutineWithReceiver(p_2 block, Object receiver, d_2 completion, s.l_2 onCancellation) {
        try {
            d_2 intercepted = b_2.b(b_2.a(block, receiver, completion));
            k_2.a_2 companion = k_2.e;
            g_2.b(intercepted, k_2.a(q_2.a), onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }

    }

    // Default-argument bridge: bit 4 of the mask leaves onCancellation unset.
    public static void startCoroutineWithReceiver(p_2 block, Object receiver, d_2 completion, s.l_2 onCancellation, int mask, Object marker) {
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
    private static final void resumeWithException(d_2 completion, Throwable e) {
        k_2.a_2 companion = k_2.e;
        completion.resumeWith(k_2.a(l_2.a(e)));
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
