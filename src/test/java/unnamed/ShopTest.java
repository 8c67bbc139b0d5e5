/*
 * Checks buying, trading in, selling and upgrading cars in the garage, driving the menus by keys
 * and setting money and levels directly where a case needs it. Prices and remaining money are
 * checked after each deal.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class ShopTest extends Phone {
    @Test
    public void buyingPaysThePriceAndShowsTheNextCar() throws Exception {
        begin();
        GameCore.money = 50000;
        toGarage();
        press(Canvas.DOWN);
        fire();
        waitFor(25);
        assertEquals("$6,000", label(5));
        fire();
        waitFor(26);
        fire();
        waitFor(25);
        assertArrayEquals(new byte[] { 0, 1 }, GameCore.getOwnedModels());
        // 50000 less the $6,000 price leaves 44000.
        assertEquals(44000, GameCore.getMoney());
        assertEquals("Tornado", label(114));
        game.acquireModel((byte) 2);
        game.acquireModel((byte) 3);
        // With models 2 and 3 owned as well, enabled flag 13 is off.
        assertFalse(game.screen.isEnabled(13));
    }

    @Test
    public void oneCarIsTradedInOrMoneyIsShort() throws Exception {
        begin();
        toGarage();
        press(Canvas.DOWN);
        fire();
        fire();
        waitFor(27);
        fire();
        waitFor(25);
        // Model 0 is traded in; the 500 left matches 5,000 plus its 1,500 sell value less the
        // 6,000 price.
        assertArrayEquals(new byte[] { 1 }, GameCore.getOwnedModels());
        assertEquals(500, GameCore.getMoney());
        press(Canvas.RIGHT);
        Thread.sleep(600);
        assertEquals("Tornado", label(114));
        fire();
        waitFor(28);
    }

    @Test
    public void sellingPaysTheSellValue() throws Exception {
        begin();
        game.acquireModel((byte) 1);
        toGarage();
        press(Canvas.DOWN, 2);
        fire();
        waitFor(29);
        assertEquals("$1,500", label(95));
        fire();
        waitFor(30);
        fire();
        waitFor(23);
        assertArrayEquals(new byte[] { 1 }, GameCore.getOwnedModels());
        assertEquals(1, GameCore.getCurrentModel());
        // acquireModel charged the price, so 5,000 less 6,000 plus the 1,500 sell value leaves
        // 500.
        assertEquals(500, GameCore.getMoney());
    }

    @Test
    public void upgradesRaiseTheChosenSlot() throws Exception {
        begin();
        toGarage();
        press(Canvas.DOWN, 2);
        fire();
        waitFor(31);
        // Labels 79 and 80 show the level bars of the first two slots; buying slot 1 for $400
        // leaves 4600.
        assertEquals(">----<", label(79));
        press(Canvas.DOWN);
        fire();
        assertEquals(">----<", label(80));
        assertEquals("$400", label(83));
        press(Canvas.DOWN, 3);
        fire();
        waitFor(32);
        fire();
        waitFor(31);
        assertEquals(1, GameCore.getUpgradeLevel(0, 1));
        assertEquals(4600, GameCore.getMoney());
        GameCore.money = 0;
        fire();
        waitFor(33);
        press(Canvas.DOWN);
        fire();
        waitFor(31);
        // Forcing slot 1's level to 4 makes label 83 report the top level.
        GameCore.levels[1] = 4;
        fire();
        waitFor(34);
        assertEquals("Top level reached", label(83));
    }
}
