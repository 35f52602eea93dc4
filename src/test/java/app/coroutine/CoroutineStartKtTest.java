/*
 * Checks CoroutineStartKt's start functions from Java: a block that does not suspend delivers its
 * value to the completion, and a continuation that throws passes its exception to the completion
 * as a failure and throws it again to the caller.
 */
package app.coroutine;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.Dispatchers;
import org.junit.Test;

public class CoroutineStartKtTest {
    // A completion that records what it is resumed with; its dispatcher makes the start intercept.
    static class Recorder implements Continuation<Object> {
        final List<Object> results = new ArrayList<>();

        @Override
        public CoroutineContext getContext() {
            return Dispatchers.getUnconfined();
        }

        @Override
        public void resumeWith(Object result) {
            // Because Kotlin's Result is an inline class, a success arrives here as the bare value
            // and a failure as a Result.Failure, which is what the asserts compare.
            results.add(result);
        }
    }

    @Test
    public void runsCoroutineToCompletion() {
        Recorder completion = new Recorder();
        // The block returns at once without suspending, so the completion is resumed during the
        // start call.
        Function1<Continuation<Object>, Object> block = c -> "done";
        CoroutineStartKt.startCoroutine(IntrinsicsKt.createCoroutineUnintercepted(block, completion), completion);
        assertEquals(List.of("done"), completion.results);
    }

    @Test
    public void runsCoroutineWithReceiver() {
        Recorder completion = new Recorder();
        Function2<String, Continuation<Object>, Object> block = (r, c) -> r + "!";
        CoroutineStartKt.startCoroutineWithReceiver(block, "go", completion, null);
        assertEquals(List.of("go!"), completion.results);
    }

    @Test
    public void throwReachesCompletionAndIsRethrown() {
        Recorder completion = new Recorder();
        IllegalStateException boom = new IllegalStateException("boom");
        // This continuation throws from resumeWith instead of recording, so the throw happens
        // inside startCoroutine.
        Continuation<Object> failing = new Recorder() {
            @Override
            public void resumeWith(Object result) {
                throw boom;
            }
        };
        // The same exception instance must come out of startCoroutine and reach the separate
        // completion.
        assertSame(boom, assertThrows(IllegalStateException.class,
                () -> CoroutineStartKt.startCoroutine(failing, completion)));
        assertSame(boom, ((Result.Failure) completion.results.get(0)).exception);
    }
}
