package firebase.iid.impl;

import java.util.concurrent.Executor;

/**
 * Executes submitted Runnables directly on the calling thread.
 */
public final class InlineExecutor implements Executor {
  /**
   * Stateless, so one shared instance serves every caller.
   */
  public static final InlineExecutor INSTANCE = new InlineExecutor();

  @Override
  public final void execute(Runnable command) {
    command.run();
  }
}
