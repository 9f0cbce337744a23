package app.install;

import com.altatix.toolchain.update.Owned;
import com.altatix.toolchain.update.VersionCheck;

import java.nio.file.Path;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface UpdateService {
    String getManager();

    Object checkVersion(Path target, Continuation<? super VersionCheck> $completion);

    StatusFeed getFeed();

    Owned resolveOwned(Path target);

    /**
     * Implementations with nothing to update can skip overriding this: the default returns Unit
     * directly, so $completion is never resumed later.
     */
    default Object runUpdate(Continuation<? super Unit> $completion) {
        return initialize(this, $completion);
    }

    /** Default body of {@link #runUpdate}: completes at once. */
    static Object initialize(UpdateService updateService, Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }
}
