/*
 * Runs the callback's doInbackground on this worker thread, then posts onPostExecute with the same
 * argument to the main looper, so it runs after the background step and on the UI thread.
 */
package app.base;

import android.os.Handler;
import android.os.Looper;

public class BackgroundTask extends Thread {

  public interface TaskCallback {
    void doInbackground(Object argument);

    void onPostExecute(Object argument);
  }

  private TaskCallback callback;
  Handler mainHandler;
  private Object argument;

  public BackgroundTask(TaskCallback callback, Object argument) {
    this.callback = callback;
    // Bound to the main looper at construction, so results reach the UI thread whichever thread
    // creates the task.
    mainHandler = new Handler(Looper.getMainLooper());
    this.argument = argument;
  }

  @Override
  public void run() {
    callback.doInbackground(argument);
    // If doInbackground throws, run ends before this post and onPostExecute is skipped.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        callback.onPostExecute(argument);
      }
    });
  }
}
