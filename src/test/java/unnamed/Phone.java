package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.payment.TransactionModule;
import javax.microedition.rms.RecordStore;
import org.junit.Before;

// Runs the MIDlet in MicroEmulator without a window, from empty RecordStores, and plays it by its keys.
public abstract class Phone {
    /**
     * The emulator starts once per JVM, and all tests share this MIDlet.
     */
    static GameMIDlet midlet;

    GameCore game;

    @Before
    public void startFresh() throws Exception {
        if (midlet == null) {
            org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "unnamed.GameMIDlet" });
            // Polls until the MIDlet has created its game.
            while (GameCore.midlet == null || GameCore.midlet.game == null)
                Thread.sleep(50);
            midlet = GameCore.midlet;
        }
        // Each test starts from empty RecordStores.
        String[] stores = RecordStore.listRecordStores();
        for (int n = 0; stores != null && n < stores.length; n++)
            RecordStore.deleteRecordStore(stores[n]);
        // Payments fail unless a test sets them paid.
        TransactionModule.setPaid(false);
        restart();
    }

    // The MIDlet started again over the same RecordStores.
    void restart() {
        // Stops the running game before a new one starts over the same stores.
        midlet.game.setActive(false);
        midlet.game = null;
        midlet.startApp();
        this.game = midlet.game;
    }

    void press(int action) throws InterruptedException {
        this.game.keyPressed(this.game.getKeyCode(action));
        // FIRE waits 800 ms so the blink ends and the action runs. Other keys wait 100 ms.
        Thread.sleep(action == Canvas.FIRE ? 800 : 100);
    }

    void press(int action, int times) throws InterruptedException {
        for (int n = 0; n < times; n++)
            press(action);
    }

    void fire() throws InterruptedException {
        press(Canvas.FIRE);
    }

    // First start: English, no sound, on to the main menu.
    void toMenu() throws InterruptedException {
        fire();
        press(Canvas.DOWN);
        fire();
        fire();
        waitFor(5);
        fire();
        waitFor(8);
    }

    // A new career from the first start, on to the career menu.
    void begin() throws InterruptedException {
        toMenu();
        fire();
        fire();
        waitFor(5);
        fire();
        waitFor(7);
    }

    // Saves the career, starts again and continues it.
    void resume() throws InterruptedException {
        this.game.save();
        restart();
        fire();
        waitFor(8);
        fire();
        waitFor(7);
    }

    // From the career menu to the garage, past its hint.
    void toGarage() throws InterruptedException {
        fire();
        waitFor(47);
        fire();
        waitFor(23);
    }

    int state() {
        return this.game.screenState.getState();
    }

    void waitFor(int state) throws InterruptedException {
        // Waits at most 200 × 50 ms = 10 s, then fails if the state was not reached.
        for (int n = 0; n < 200 && state() != state; n++)
            Thread.sleep(50);
        assertEquals(state, state());
    }

    String label(int id) {
        return this.game.screen.getLabel(id).toString();
    }
}
