/*
 * JUnit scenarios that play the emulated game through key presses and direct calls to check
 * starting, saving and continuing a career, refusing an overwrite and resetting, cycling and
 * choosing cars, and building a car's model nodes. Each test starts from Phone's fresh setup with
 * empty RecordStores, so the same key sequences reach the same states.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import org.junit.Test;

public class CareerTest extends Phone {
    @Test
    public void newCareerStartsWithTheFirstCarAndContinueBringsItBack() throws Exception {
        toMenu();
        fire();
        waitFor(15);
        assertEquals(-1, game.screen.getItemState(18));
        // RIGHT turns item state 18 from -1 to 0 before the next fire.
        press(Canvas.RIGHT);
        assertEquals(0, game.screen.getItemState(18));
        fire();
        waitFor(5);
        fire();
        waitFor(7);
        // A new career owns only model 0, has it current, starts its slot 3 at level 1 and shows
        // $5,000 in label 4.
        assertArrayEquals(new byte[] { 0 }, GameCore.getOwnedModels());
        assertEquals(0, GameCore.getCurrentModel());
        assertEquals(1, GameCore.getUpgradeLevel(0, 3));
        assertEquals("$5,000", label(4));
        // Money is set directly so model 2 can be bought and upgraded; label 4 then reads $7,200
        // instead of $5,000.
        GameCore.money = 20000;
        game.acquireModel((byte) 2);
        game.upgrade(2, 1);
        game.setCurrentModel((byte) 2);
        // resume saves, restarts and continues, so the checks below read the career after the
        // restart.
        resume();
        assertArrayEquals(new byte[] { 0, 2 }, GameCore.getOwnedModels());
        assertEquals(2, GameCore.getCurrentModel());
        assertEquals(1, GameCore.getUpgradeLevel(2, 1));
        assertEquals("$7,200", label(4));
    }

    @Test
    public void overwriteCanBeRefusedAndResetEndsTheCareer() throws Exception {
        begin();
        // Saving then restarting makes the MIDlet start with a save present.
        game.save();
        restart();
        fire();
        waitFor(8);
        press(Canvas.DOWN);
        fire();
        waitFor(14);
        press(Canvas.DOWN);
        fire();
        waitFor(8);
        // Enabled flag 1 is on here; after the reset at the end both it and the save must be gone.
        assertTrue(game.screen.isEnabled(1));
        press(Canvas.DOWN, 2);
        fire();
        press(Canvas.DOWN, 4);
        fire();
        waitFor(12);
        fire();
        waitFor(8);
        assertFalse(GameCore.hasSaveGame() || game.screen.isEnabled(1));
    }

    @Test
    public void showroomAndOwnCarsCycleTheirCars() throws Exception {
        toMenu();
        press(Canvas.DOWN);
        fire();
        waitFor(9);
        assertEquals("Falcon", label(114));
        press(Canvas.RIGHT);
        // A fixed sleep, not waitFor, lets each left or right press take effect before the label
        // is read.
        Thread.sleep(600);
        assertEquals("Viper", label(114));
        press(Canvas.LEFT);
        Thread.sleep(600);
        press(Canvas.LEFT);
        Thread.sleep(600);
        // Left steps back past Falcon to Phantom.
        assertEquals("Phantom", label(114));
        fire();
        waitFor(8);
        press(Canvas.UP);
        fire();
        fire();
        waitFor(5);
        fire();
        waitFor(7);
        fire();
        waitFor(47);
        fire();
        fire();
        waitFor(24);
        // Item state 24 is -1 until model 3 is acquired; then RIGHT and fire make model 3 current.
        assertEquals(-1, game.screen.getItemState(24));
        game.acquireModel((byte) 3);
        press(Canvas.RIGHT);
        Thread.sleep(600);
        fire();
        waitFor(23);
        assertEquals(3, GameCore.getCurrentModel());
    }

    @Test
    public void eachCarGetsItsOwnTexturedParts() {
        RenderCtx renderCtx = game.getRenderCtx();
        Node body = renderCtx.loadNode(game.getBodyMeshId(1));
        Node ground = renderCtx.loadNode(game.getGroundMeshId(1));
        Node base = renderCtx.loadNode(1548);
        GameCore.applyTexture(body, renderCtx.getImage(game.getModelTextureId(1)));
        Node[] nodes = game.buildModel(1, body, null, ground, null, null, null, null, base, false);
        // nodes[0] is the root holding nodes[1], which holds the body, and the ground; the ground
        // and base come back at indices 12 and 6, and nodes[4] must be a mesh with a texture.
        assertSame(nodes[0], nodes[1].getParent());
        assertSame(nodes[1], body.getParent());
        assertSame(nodes[0], ground.getParent());
        assertSame(ground, nodes[12]);
        assertSame(base, nodes[6]);
        assertTrue(((Group) nodes[0]).getChildCount() == 3 && ((Mesh) nodes[4]).getAppearance(0).getTexture(0) != null);
    }
}
