package messages;

/**
 * Notifies the registered listener about FIX errors on a separate thread.
 */
public class FixErrorHandler {
  private static IFixErrorListener s_fixErrorListener;

  public interface IFixErrorListener {
    void onFixError();
  }

  public static void setFixErrorListener(IFixErrorListener l) {
    s_fixErrorListener = l;
  }


  /**
   * Each call starts a new thread, so the caller never waits for the listener.
   */
  public static void notifyListener() {
    if (s_fixErrorListener != null) {
      new Thread("FixErrorHandler.notify") {
        @Override
        public void run() {
          s_fixErrorListener.onFixError();
        }
      }.start();
    }
  }

}
