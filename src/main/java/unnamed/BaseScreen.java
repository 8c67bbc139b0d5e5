/*
 * Declares what every screen implements: lifecycle, per-frame update and paint, key handling,
 * menu-state events, per-item menu queries and item painting. The constructor stores the game,
 * texts, menu state and key buffer it shares with GameCore. It also registers the new screen as
 * the given ScreenState's screen, so that state always points at the last screen built with it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// A screen: GameCore drives its lifecycle, ScreenState asks it what the menu shows and does.
abstract class BaseScreen {
    final GameCore game;

    final ResourceSet resources;

    final ScreenState screenState;

    final Input input;

    BaseScreen(GameCore game, ResourceSet resources, ScreenState screenState, Input input) {
        this.game = game;
        this.resources = resources;
        this.screenState = screenState;
        this.input = input;
        // This runs before any subclass constructor body, so ScreenState can reach the screen
        // while the subclass is still setting up its own fields.
        screenState.screen = this;
    }

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onResume();

    public abstract void onDestroy();

    public abstract void update(int delta);

    public abstract void paint(Graphics graphics);

    public abstract void onInput(int key, int[] keys);

    public abstract void onStateEnter(int state);

    public abstract void onStateLeave(int state);

    public abstract void onSelect(int item);

    public abstract void onStateReturn(int state);

    public abstract void onTransitionDone();

    public abstract void onAction(int action, short value);

    public abstract int getLabelStyle(int item);

    public abstract int getItemMode(int item);

    public abstract int getItemState(int item);

    public abstract boolean isEnabled(int item);

    public abstract boolean isBlinking();

    public abstract void startBlink();

    public abstract Sprite getLabel(int id);

    public abstract void paintArea(Graphics graphics, int area, int x, int y, int width, int height);

    public abstract void paintItem(Graphics graphics, int item, int x, int y);
}
