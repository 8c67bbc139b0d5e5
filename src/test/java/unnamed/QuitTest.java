/*
 * Quits through the menu, checks that MicroEmulator drops the MIDlet's context, then builds a new
 * GameCore on the same MIDlet to see it open at state 2 with sound and music still off.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest extends Phone {
    @Test
    public void quitEndsTheMidletAndKeepsTheSettings() throws Exception {
        toMenu();
        press(Canvas.DOWN, 2);
        fire();
        press(Canvas.DOWN, 2);
        fire();
        press(Canvas.DOWN, 4);
        fire();
        waitFor(8);
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        press(Canvas.DOWN, 4);
        fire();
        Thread.sleep(500);
        assertNull(MIDletBridge.getMIDletContext(midlet));
        game = new GameCore(midlet);
        assertEquals(2, state());
        assertFalse(GameCore.isSoundEnabled() || GameCore.isMusicEnabled());
    }
}
