/*
 * Builds the GameCore on the first startApp and reuses it afterwards; each startApp shows it and
 * starts its loop, while pause and destroy only stop the loop.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    GameCore game;

    protected void startApp() {
        if (this.game == null)
            this.game = new GameCore(this);
        Display.getDisplay(this).setCurrent(this.game);
        this.game.setActive(true);
    }

    protected void pauseApp() {
        this.game.setActive(false);
    }

    protected void destroyApp(boolean unconditional) {
        if (this.game != null)
            this.game.setActive(false);
    }
}
