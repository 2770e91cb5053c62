package tppt.util;

/**
 * Runs construct() on a thread of its own, so a long job does not hold up the GUI.
 */
public abstract class SwingWorker {

    private Thread thread = null;

    // the work to be done on the worker thread
    public abstract Object construct();

    public void start() {
        thread = new Thread(new Runnable() {
            public void run() {
                construct();
            }
        });
        thread.start();
    }

    public void interrupt() {
        if (thread != null)
            thread.interrupt();
    }
}
