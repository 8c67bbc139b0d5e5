/*
 * Spins a node about y: start arms the clock, and each update adds the elapsed milliseconds and
 * sets the angle to the fraction of the period passed.
 */
package unnamed;

import javax.microedition.m3g.Node;

// Turns its target about the y axis, once every animation * 100 ms.
final class Effect {
    Node target;

    private int period;

    private int time;

    private boolean loop;

    private boolean running;

    final void start(int animation, boolean loop, boolean restart) {
        this.period = animation * 100;
        this.loop = loop;
        this.running = true;
        if (restart)
            this.time = 0;
    }

    final void update(int delta) {
        if (!this.running)
            return;
        this.time += delta;
        // A non-looping spin ends after one period and resets its clock, so the node is left at 0
        // degrees.
        if (!this.loop && this.time >= this.period) {
            this.time = 0;
            this.running = false;
        }
        this.target.setOrientation(this.time % this.period * 360F / this.period, 0, 1, 0);
    }
}
