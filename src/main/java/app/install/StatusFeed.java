package app.install;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface StatusFeed {
    String getMessage();

    String getShown();

    /**
     * Returns null unless an implementation overrides it, so callers must handle a missing detail.
     */
    default String getDetail() {
        return null;
    }

    /** Suspending call that hands each text update to the given sink. */
    Object collect(Function2<? super String, ? super Continuation<? super Unit>, ? extends Object> sink, Continuation<? super Unit> $completion);
}
