package com.iflytek.lab.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background threads: a pool that grows as work comes and lets idle threads go.
 */
public class CommonExecutor {

  private static final ExecutorService executor = Executors.newCachedThreadPool();

  private static final ExecutorService single = Executors.newSingleThreadExecutor();

  /** Runs the tasks given here one after another, in the order they came. */
  public static void executeSingle(Runnable runnable) {
    single.execute(runnable);
  }

  public static void execute(Runnable runnable) {
    executor.execute(runnable);
  }
}
