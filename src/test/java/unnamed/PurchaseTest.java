/*
 * Scenarios for purchases while the emulated TransactionModule reports no payment, the state
 * Phone's setup sets before each test. Buying money, buying an upgrade and unlocking a stage must
 * each leave the game unchanged until payment succeeds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.payment.TransactionModule;
import org.junit.Test;

public class PurchaseTest extends Phone {
    @Test
    public void unpaidMoneyGrantsNothingAndSaysSo() throws Exception {
        begin();
        toGarage();
        press(Canvas.DOWN);
        fire();
        press(Canvas.RIGHT);
        Thread.sleep(600);
        fire();
        waitFor(28);
        fire();
        waitFor(49);
        assertEquals("Price: 99", label(100));
        assertEquals("Money", label(101));
        fire();
        waitFor(46);
        // After the refused payment the bottom level is state 22 and label 98 carries the failure
        // message.
        assertEquals(22, game.screenState.stack[0]);
        assertEquals("Payment not completed.", label(98));
        fire();
        waitFor(22);
        press(Canvas.DOWN);
        waitFor(47);
        fire();
        fire();
        waitFor(7);
        press(Canvas.DOWN, 4);
        fire();
        press(Canvas.DOWN, 5);
        fire();
        waitFor(49);
        press(Canvas.DOWN);
        fire();
        fire();
        waitFor(10);
        // Money still stands at 5000, so the unpaid purchase added nothing.
        assertEquals(5000, GameCore.getMoney());
        press(Canvas.DOWN, 6);
        fire();
        waitFor(7);
        press(Canvas.DOWN, 3);
        fire();
        waitFor(46);
        fire();
        waitFor(46);
        fire();
        waitFor(22);
    }

    @Test
    public void unpaidUpgradeKeepsTheLevel() throws Exception {
        begin();
        // With money at 0 the upgrade can only go through payment, which is refused, so slot 0
        // stays at level 0.
        GameCore.money = 0;
        toGarage();
        press(Canvas.DOWN, 2);
        fire();
        waitFor(31);
        press(Canvas.DOWN, 4);
        fire();
        waitFor(33);
        fire();
        waitFor(49);
        fire();
        waitFor(7);
        assertEquals(0, GameCore.getUpgradeLevel(0, 0));
    }

    @Test
    public void aStageIsUnlockedOnlyWhenPaid() throws Exception {
        begin();
        press(Canvas.DOWN);
        fire();
        fire();
        waitFor(35);
        fire();
        waitFor(43);
        press(Canvas.DOWN);
        fire();
        assertFalse(game.isUnlocked(1));
        // Stage 1 stays locked until payment is reported and the next fire; the unlock then
        // survives resetProgress and a restart.
        TransactionModule.setPaid(true);
        fire();
        assertTrue(game.isUnlocked(1));
        game.resetProgress();
        restart();
        assertTrue(game.isUnlocked(1));
    }
}
