package app.update;

import com.altatix.toolchain.update.Owned;
import com.altatix.toolchain.update.VersionCheck;

import java.nio.file.Path;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface UpdateChecker {
    /** Name of the manager this checker belongs to. */
    String getManager();

    /** Returns what this checker owns under the given root. */
    Owned claim(Path root);

    /** Checks the version for the given root. */
    Object checkVersion(Path root, Continuation<? super VersionCheck> cont);

    /** Stream this checker reports through. */
    TextStream openStream();

    /** Starts the checker; does nothing unless overridden. */
    default Object start(Continuation<? super Unit> cont) {
        // Overrides can still run this default body by calling begin directly.
        return begin(this, cont);
    }

    /** Default body of {@link #start}. */
    static Object begin(UpdateChecker checker, Continuation<? super Unit> cont) {
        // Returns Unit.INSTANCE at once, so the call completes without suspending and never
        // touches the continuation.
        return Unit.INSTANCE;
    }
}
