/*
 * Covers the first start's choices and loading, retrying a failed resource while loading, menu
 * navigation with blinking and going back, and the settings toggles with a language change. Labels
 * are read straight from the screen after key presses, and waitFor checks the state each step
 * reaches. The labels after the choice come from the chosen language.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class StartTest extends Phone {
    @Test
    public void firstStartAsksLanguageAndSoundThenLoadsToTheMenu() throws Exception {
        assertEquals(0, state());
        assertEquals("Italiano", label(121));
        press(Canvas.DOWN);
        fire();
        waitFor(1);
        assertEquals("Ton an?", label(73));
        press(Canvas.DOWN);
        fire();
        waitFor(2);
        fire();
        waitFor(5);
        assertEquals("100%", label(67));
        fire();
        waitFor(8);
        assertEquals(false, GameCore.isSoundEnabled());
        restart();
        // After a restart the saved choices skip the first questions and open at state 2.
        assertEquals(2, state());
        assertEquals("Neue Karriere", label(151));
    }

    @Test(timeout = 60000)
    public void loadingTriesAFailedResourceAgainAndStartsOverWhenShownAgain() throws Exception {
        toMenu();
        restart();
        // With entry 0 set to 99 loading stops at 10%; after it is set to 66 loading goes on, and
        // showNotify at 97% must still lead to state 8.
        GameCore.resourceTable[0] = 99;
        fire();
        press(Canvas.DOWN);
        assertEquals("10%", label(67));
        GameCore.resourceTable[0] = 66;
        // The 60-second timeout ends the test if 97% is never read.
        for (boolean shown = false; !shown; Thread.sleep(1)) {
            synchronized (game) {
                if (shown = label(67).equals("97%"))
                    game.showNotify();
            }
        }
        waitFor(8);
    }

    @Test
    public void menuSkipsDisabledItemsBlinksBeforeActingAndGoesBack() throws Exception {
        toMenu();
        press(Canvas.DOWN, 3);
        // A raw key press leaves only 300 ms; the state is still 8 then, so the action waits for
        // the blink.
        game.keyPressed(game.getKeyCode(Canvas.FIRE));
        Thread.sleep(300);
        assertEquals(8, state());
        Thread.sleep(500);
        waitFor(47);
        assertEquals(40, game.screenState.stack[1]);
        // Paints into an off-screen image and checks one pixel near the top and one at mid-height.
        Image shot = Image.createImage(game.getWidth(), game.getHeight());
        game.paint(shot.getGraphics());
        int[] top = new int[1];
        int[] middle = new int[1];
        shot.getRGB(top, 0, 1, 10, 10, 1, 1);
        shot.getRGB(middle, 0, 1, 10, game.getHeight() / 2, 1, 1);
        assertEquals(0x402018, top[0] & 0xFFFFFF);
        assertEquals(0x303030, middle[0] & 0xFFFFFF);
        fire();
        waitFor(40);
        fire();
        waitFor(8);
        press(Canvas.UP, 4);
        fire();
        waitFor(15);
    }

    @Test
    public void settingsSwitchAndChangeTheLanguage() throws Exception {
        toMenu();
        press(Canvas.DOWN, 2);
        fire();
        waitFor(10);
        assertEquals("Sound: off", label(102));
        // Each fire on a toggle flips its label at once, without a state change.
        fire();
        assertEquals("Sound: on", label(102));
        press(Canvas.DOWN);
        assertEquals("Vibration: on", label(103));
        fire();
        assertEquals("Vibration: off", label(103));
        press(Canvas.DOWN);
        fire();
        assertEquals("Music: off", label(104));
        press(Canvas.DOWN);
        fire();
        waitFor(11);
        press(Canvas.DOWN, 4);
        fire();
        waitFor(10);
        // After the language choice in state 11 the settings labels change language too.
        assertEquals("Musica: no", label(104));
        press(Canvas.DOWN, 6);
        fire();
        waitFor(8);
        assertEquals("Nuova carriera", label(151));
        assertTrue(GameCore.isSoundEnabled() && !GameCore.isVibrationEnabled() && !GameCore.isMusicEnabled());
    }
}
