/*
 * A named BrowserRunnable task, built with the flag true, that carries a kind code and a target.
 * When executed, it either invokes a Callback0 or calls write(false, 2, 0) on a
 * BrowserPageLoader's writer. The target's class must match kind, or the cast in execute throws
 * ClassCastException.
 */
package app.task;

import java.io.IOException;

import app.browser.BrowserPageLoader;
import app.functions.Callback0;

public final class DeferredAction extends BrowserRunnable {
    public final int kind;
    public final Object target;

    public DeferredAction(String name, int kind, Object target) {
        super(name, true);
        this.kind = kind;
        this.target = target;
    }

    // Kind 0 runs the callback; any other kind writes through the loader's writer and reports I/O failures to it.
    @Override
    public final long execute() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((Callback0) target).invoke();
                return -1L;
            default:
                BrowserPageLoader loader = (BrowserPageLoader) target;
                try {
                    loader.writer.write(false, 2, 0);
                } catch (IOException e) {
                    loader.handleError(e);
                }
                // Both paths return -1L, including after an IOException has been passed to
                // handleError.
                return -1L;
        }
    }
}
