package firebase.iid.impl;

import java.util.concurrent.Executor;

/**
 * Executes submitted Runnables directly on the calling thread.
 */
public final class DirectExecutor implements Executor {
  /**
   * Stateless, so one shared instance serves every caller.
   */
  public static final DirectExecutor INSTANCE = new DirectExecutor();

  @Override
  public final void execute(Runnable command) {
    command.run();
  }
}
