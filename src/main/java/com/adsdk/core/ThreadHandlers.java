package com.adsdk.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Manages background and main thread handlers for task execution.
 *
 * <p>This class provides:
 *   - A background IO thread for running non-UI tasks.
 *   - The main (UI) thread for interacting with the UI.
 *   - A dedicated controller handler for managing specific tasks or operations.
 * </p>
 */
public class ThreadHandlers {
  public final Handler mainHandler;
  /**
   * The controller handler has no getter and is reached only through this field.
   */
  public final Handler controllerHandler;
  public final Handler ioHandler;

  /**
   * Both HandlerThreads are started here and never quit, so they live as long as the process.
   */
  public ThreadHandlers() {
    HandlerThread ioHandlerThread = new HandlerThread("io.github.kevenzxd.oxsdk");
    ioHandlerThread.start();
    ioHandler = new Handler(ioHandlerThread.getLooper()); // Handler for IO tasks

    mainHandler = new Handler(Looper.getMainLooper()); // Main (UI) thread handler
    HandlerThread controllerThread = new HandlerThread("io.github.kevenzxd.oxsdk.controller");
    controllerThread.start();
    controllerHandler = new Handler(controllerThread.getLooper()); // Handler for controller tasks
  }

  // Holds the lazily created singleton instance.

  public abstract static class SingletonHolder {
    /**
     * Created on first access to SingletonHolder. JVM class initialization makes this thread-safe
     * without locking.
     */
    public static final ThreadHandlers instance = new ThreadHandlers();

    public static ThreadHandlers get() {
      return instance;
    }
  }

  /**
   * Gets the singleton instance of ThreadHandlers.
   *
   * @return The singleton instance.
   */
  public static ThreadHandlers getInstance() {
    return SingletonHolder.get();
  }


  /**
   * Gets the handler for background (IO) tasks.
   *
   * @return The background task handler.
   */
  public Handler getIoHandler() {
    return ioHandler;
  }

  /**
   * Gets the handler for main (UI) thread tasks.
   *
   * @return The main thread handler.
   */

  public Handler getMainHandler() {
    return mainHandler;
  }

}
