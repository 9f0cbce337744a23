package app.update;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Asynchronous stream of text pieces.
 */
public interface TextStream {
    /** Short label for the stream. */
    String label();

    /** Text shown so far. */
    String getShown();

    /** Optional secondary line; null by default. */
    default String subtitle() {
        // Implementations without a secondary line need not override this, and callers must handle
        // null.
        return null;
    }

    /** Feeds each piece of text into {@code settle}. */
    Object collect(Function2<? super String, ? super Continuation<? super Unit>, ?> settle, Continuation<? super Unit> cont);
}
