/*
 * Background thread that sends message 1 to the given handler once, then ends.
 */
package valdalix.model;

public class HourGlass extends Thread {

    private LinsenaHandler thehandler;

    public HourGlass(LinsenaHandler handler) {
        thehandler = handler;
    }

    @Override
    public void run() {
        super.run();

        thehandler.sendEmptyMessage(1);
    }
}
