/*
 * Runnable that FinishClickListener posts one second after finishing the activity; its run method
 * does nothing.
 */
package water.logue.brush.stroke;

class DelayedFinishRunnable implements Runnable {

    final FinishClickListener owner;

    DelayedFinishRunnable(FinishClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
    }
}
