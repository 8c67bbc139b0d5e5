/*
 * Checks stage locking, the stage status text in label 7, achievement labels, and a reward stored
 * in the save.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class RaceTest extends Phone {
    @Test
    public void lockedStagesRefuseAndLabel7FollowsTheStage() throws Exception {
        begin();
        press(Canvas.DOWN);
        fire();
        waitFor(47);
        fire();
        waitFor(35);
        assertEquals("Locked", label(124));
        press(Canvas.DOWN);
        fire();
        assertEquals(35, state());
        press(Canvas.UP);
        fire();
        waitFor(43);
        assertEquals(-1, game.screen.getItemState(20));
        fire();
        waitFor(47);
        fire();
        waitFor(36);
        assertEquals("1000 points to go", label(7));
        // Label 7 is worked out on each read from the statics, so setting them changes the text
        // without a key press.
        GameCore.achieved = 1 << 7;
        assertEquals("Stage completed!", label(7));
        assertEquals(0, game.screen.getItemState(20));
        GameCore.achieved = 0xFF;
        int[] scores = { 20, 30, 35, 40 };
        String[] texts = { "4 points to bronze", "2 points to silver", "5 points to gold", "All medals won!" };
        // The texts place bronze at 24, silver at 32 and gold at 40: 20 is 4 short, 30 is 2 short,
        // 35 is 5 short.
        for (int n = 0; n < 4; n++) {
            GameCore.stageScores[0] = scores[n];
            assertEquals(texts[n], label(7));
        }
        restart();
        // Hints 0 and 5 stay marked as shown across the restart.
        assertTrue(GameCore.isHintShown(0) && GameCore.isHintShown(5));
    }

    @Test
    public void achievementsShowNamesValuesAndScores() throws Exception {
        begin();
        GameCore.achieved = 1;
        GameCore.values[0] = 123;
        GameCore.totalScore = 4567;
        press(Canvas.DOWN, 2);
        fire();
        waitFor(47);
        fire();
        waitFor(40);
        assertEquals("First win", label(10));
        assertEquals("???", label(11));
        assertEquals("123", label(34));
        // 4567 is shown with a thousands separator as "4,567".
        assertEquals("4,567", label(8));
    }

    @Test
    public void aRewardInTheSaveEndsTheLoading() throws Exception {
        begin();
        // A reward in the save makes loading stop at state 48; firing there clears the count.
        GameCore.rewards[0] = 2;
        GameCore.rewardCount = 1;
        game.save();
        restart();
        fire();
        waitFor(48);
        assertEquals("Silver reward!", label(129));
        fire();
        waitFor(8);
        assertEquals(0, GameCore.rewardCount);
    }
}
