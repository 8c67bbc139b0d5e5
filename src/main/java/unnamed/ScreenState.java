/*
 * Loads menu states and their items once, from the /menu.txt resource, keeps a stack of active
 * state ids, and runs selection, scrolling, key handling, timed slides and painting for the state
 * on top. Each state's items are read as first[state] plus an index below count[state] in one flat
 * table of int records. The screen field must be set before any state is pushed, because entering,
 * leaving, selecting and every visibility or enabled check call back into it. GO, PUSH and BACK
 * change the stack here, and any other action number goes to the screen with the item's value.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The menu engine: states and their items from /menu.txt, a stack of states, selection and transitions.
final class ScreenState {
    // Item fields and the engine's own actions; other actions go to the screen's onAction.
    private static final int KIND = 0, ID = 1, VISIBLE = 2, ENABLED = 3, ACTION = 4, VALUE = 5, ROW = 6;

    /**
     * Action numbers carryOut handles itself: GO empties the stack and enters a state, PUSH adds a
     * level on top, BACK pops one level.
     */
    private static final int GO = 0, PUSH = 1, BACK = 2;

    /**
     * Every state id must be below STATES, the length of the per-state arrays; a slide lasts until
     * update deltas add up to TRANSITION_TIME.
     */
    private static final int STATES = 50, TRANSITION_TIME = 200;

    /**
     * Must be assigned before the first setState or pushState, since both call back into it.
     */
    BaseScreen screen;

    /**
     * State ids, bottom first; only the first stackSize entries are live, and the array holds at
     * most 16 levels.
     */
    short[] stack = new short[16];

    /**
     * getState reads the entry at stackSize - 1, so this must be at least 1 before any read.
     */
    int stackSize;

    // When set, the top state pops after that many updates.
    int popCount;

    /**
     * Every item record in file order, each laid out as {kind, id, visible, enabled, action,
     * value, row}.
     */
    private int[][] items;

    /**
     * Index in items of each state's first record, set when the state's '=' line is read.
     */
    private final int[] first = new int[STATES];

    private final int[] count = new int[STATES];

    /**
     * Rows each state lays out; only 'T' and 'L' items open a new row.
     */
    private final int[] rows = new int[STATES];

    /**
     * From the second number of a state's '=' line; popup states are centred and drawn over the
     * levels below.
     */
    private final boolean[] popup = new boolean[STATES];

    /**
     * Selected item index per state, -1 when nothing selectable was found.
     */
    private final int[] selection = new int[STATES];

    private final int[] topRow = new int[STATES];

    /**
     * Recomputed by each paint; until then it is STATES, so select never scrolls down.
     */
    private int visibleRows = STATES;

    private int transition;

    private int transitionTime;

    ScreenState() {
        Vector list = new Vector();
        try {
            InputStream in = getClass().getResourceAsStream("/menu.txt");
            StringBuffer line = new StringBuffer();
            int state = 0;
            // The loop also runs once at end of stream while a line is pending, so a last line
            // without a newline is still parsed.
            for (int c = in.read(); c != -1 || line.length() > 0; c = in.read()) {
                if (c != '\n' && c != -1) {
                    line.append((char) c);
                    continue;
                }
                // A line: "= state popup" starts a state, else "kind id visible enabled action value".
                int[] item = { line.length() > 0 ? line.charAt(0) : '#', 0, 0, 0, -1, 0, 0 };
                // The first number goes to item[1], so "= 7 1" gives {'=', 7, 1, 0, -1, 0, 0}: the
                // state id lands in ID and the popup flag in VISIBLE.
                int field = 0, value = 0, sign = 1;
                boolean digits = false;
                // n runs one past the end and that position reads as a space, so a number ending
                // the line is still stored.
                for (int n = 1; n <= line.length(); n++) {
                    char d = n < line.length() ? line.charAt(n) : ' ';
                    if (d == '-') {
                        // A '-' makes the next stored number negative, as an action of -1 needs.
                        sign = -1;
                    } else if (d >= '0' && d <= '9') {
                        value = value * 10 + d - '0';
                        digits = true;
                    } else if (digits) {
                        // Only six numbers are kept; extra ones are dropped and missing ones keep
                        // their defaults, so action defaults to -1 (none).
                        if (++field < ROW)
                            item[field] = sign * value;
                        value = 0;
                        sign = 1;
                        digits = false;
                    }
                }
                line.setLength(0);
                // Item lines belong to the last '=' state above them.
                if (item[KIND] == '=') {
                    state = item[ID];
                    this.first[state] = list.size();
                    this.popup[state] = item[VISIBLE] != 0;
                } else if (item[KIND] != '#') {
                    int kind = item[KIND];
                    // Any other kind shares the previous item's row: T, L, P gives rows 0, 1, 1.
                    item[ROW] = kind == 'T' || kind == 'L' ? this.rows[state]++ : Math.max(0, this.rows[state] - 1);
                    list.addElement(item);
                    this.count[state]++;
                }
            }
            in.close();
        } catch (IOException e) {
        }
        this.items = new int[list.size()][];
        list.copyInto(this.items);
    }

    final int getState() {
        return this.stack[this.stackSize - 1];
    }

    /**
     * Only the old top level gets onStateLeave; the levels under it are dropped without callbacks.
     */
    final void setState(int state) {
        if (this.stackSize > 0)
            this.screen.onStateLeave(getState());
        this.stackSize = 0;
        pushState(state);
    }

    /**
     * Selection and scroll reset on every entry; the selectable scan runs after onStateEnter, so
     * it sees the item states the screen holds by then, and with none found selection stays -1.
     */
    final void pushState(int state) {
        this.stack[this.stackSize++] = (short) state;
        this.selection[state] = -1;
        this.topRow[state] = 0;
        this.screen.onStateEnter(state);
        for (int n = 0; n < this.count[state]; n++) {
            if (isSelectable(state, n)) {
                select(n);
                return;
            }
        }
    }

    /**
     * Swaps the top level without onStateLeave or onStateReturn; needs at least one level.
     */
    final void replaceState(int state) {
        this.stackSize--;
        pushState(state);
    }

    /**
     * Pushes a level; whether it draws as a popup comes from the state's '=' line.
     */
    final void showPopup(int type, int state) {
        pushState(state);
    }

    /**
     * The bottom level is never popped; the newly exposed state gets onStateReturn, not
     * onStateEnter, so its selection and scroll are kept.
     */
    private void back() {
        if (this.stackSize > 1) {
            this.stackSize--;
            this.screen.onStateReturn(getState());
        }
    }

    private int[] item(int state, int n) {
        return this.items[this.first[state] + n];
    }

    /**
     * Only 'L' items qualify, and only while visible, enabled and with an item mode other than -1.
     */
    private boolean isSelectable(int state, int n) {
        int[] item = item(state, n);
        return item[KIND] == 'L' && this.screen.getItemState(item[VISIBLE]) != -1 && this.screen.isEnabled(item[ENABLED])
                && this.screen.getItemMode(item[ID]) != -1;
    }

    private void select(int n) {
        int state = getState();
        int row = item(state, n)[ROW];
        this.selection[state] = n;
        // Keeps the row in view: with topRow 0, visibleRows 5 and row 7, max(min(0, 7), 7 - 5 + 1)
        // gives 3, making row 7 the last shown.
        this.topRow[state] = Math.max(Math.min(this.topRow[state], row), row - this.visibleRows + 1);
        this.screen.onSelect(n);
    }

    final int getItemAction(int n) {
        int state = getState();
        // An index out of range answers -1, like an item with no action.
        return n >= 0 && n < this.count[state] ? item(state, n)[ACTION] : -1;
    }

    /**
     * Sets the index without a selectable check, scrolling or onSelect; out-of-range values are
     * ignored.
     */
    final void setSelection(int n) {
        if (n >= 0 && n < this.count[getState()])
            this.selection[getState()] = n;
    }

    final boolean isBusy() {
        // A pending pop counts as busy too.
        return this.transition != 0 || this.popCount > 0;
    }

    final boolean isTransitioning() {
        return this.transition != 0;
    }

    // 9 and 11 slide the state out to the left and right, 10 and 8 slide it in from the right and left.
    final void startTransition(int transition) {
        this.transition = transition;
        // A new call restarts the elapsed time, cutting off any running slide.
        this.transitionTime = 0;
    }

    final void update(int delta) {
        // The pop countdown drops by one per call whatever delta is, while a slide ends once
        // deltas reach TRANSITION_TIME, e.g. after four calls with delta 50.
        if (this.popCount > 0 && --this.popCount == 0)
            back();
        if (this.transition != 0 && (this.transitionTime += delta) >= TRANSITION_TIME) {
            this.transition = 0;
            this.screen.onTransitionDone();
        }
    }

    final void handleInput(int mode, int[] keys) {
        int state = getState();
        if (keys[0] != 0 || keys[1] != 0) {
            // keys[0] steps toward lower indices and wins if both are set; keys[1] steps toward
            // higher ones.
            int direction = keys[0] != 0 ? -1 : 1;
            int n = this.selection[state] + direction;
            // Unselectable items are skipped; with none left in that direction the view scrolls
            // one row instead, clamped to 0..rows - visibleRows.
            while (n >= 0 && n < this.count[state] && !isSelectable(state, n))
                n += direction;
            if (n >= 0 && n < this.count[state])
                select(n);
            else
                this.topRow[state] = Math.max(0, Math.min(this.topRow[state] + direction, this.rows[state] - this.visibleRows));
        }
        // Left and right fire the state's visible '<' and '>' items.
        for (int n = 0; n < this.count[state] && (keys[2] != 0 || keys[3] != 0); n++) {
            int[] item = item(state, n);
            if (item[KIND] == (keys[2] != 0 ? '<' : '>') && this.screen.getItemState(item[VISIBLE]) != -1) {
                // Clearing both side keys ends the loop, so at most one side item fires per call,
                // even when its action changes the state.
                keys[2] = keys[3] = 0;
                carryOut(item);
            }
        }
        // Re-reads the top state, as a side item may have changed it; fire here only starts the
        // blink on an item with an action.
        int n = this.selection[getState()];
        if (keys[4] != 0 && n >= 0 && getItemAction(n) != -1 && !this.screen.isBlinking())
            this.screen.startBlink();
        // All keys are cleared, so an unused press is not handled again on the next call.
        for (n = 0; n < keys.length; n++)
            keys[n] = 0;
    }

    // Carries out the selected item's action, once its blink has ended.
    final void refresh() {
        // Uses whichever state is on top now; a selection of -1 does nothing.
        int n = this.selection[getState()];
        if (n >= 0)
            carryOut(item(getState(), n));
    }

    private void carryOut(int[] item) {
        // GO drops every level before entering VALUE, PUSH keeps them; other actions pass VALUE
        // narrowed to short.
        switch (item[ACTION]) {
        case -1:
            return;
        case GO:
            setState(item[VALUE]);
            return;
        case PUSH:
            pushState(item[VALUE]);
            return;
        case BACK:
            back();
            return;
        default:
            this.screen.onAction(item[ACTION], (short) item[VALUE]);
        }
    }

    // Popups draw over the states under them.
    final void paint(Graphics graphics, int x, int y, int width, int height) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Rows are the small system font's height plus 2 pixels, and 4-pixel margins above and
        // below fix how many fit.
        int rowHeight = font.getHeight() + 2;
        graphics.setFont(font);
        this.screen.resources.graphics = graphics;
        this.visibleRows = (height - 8) / rowHeight;
        int bottom = this.stackSize - 1;
        // Levels under the nearest non-popup state, or under the bottom one, are not drawn.
        while (bottom > 0 && this.popup[this.stack[bottom]])
            bottom--;
        for (int level = bottom; level < this.stackSize; level++) {
            int state = this.stack[level];
            boolean top = level == this.stackSize - 1;
            // A popup is centred by its row count: height 200 with 4 rows of 16 starts at y + 68.
            int firstRowY = this.popup[state] ? y + (height - this.rows[state] * rowHeight) / 2 : y + 4;
            int dx = 0;
            if (top && this.transition != 0) {
                // Only the top level slides: with width 240 halfway through, t is 120, so code 10
                // draws at dx 120 and code 9 at -120.
                int t = this.transitionTime * width / TRANSITION_TIME;
                dx = this.transition == 9 ? -t : this.transition == 11 ? t : this.transition == 10 ? width - t : t - width;
            }
            this.screen.resources.fillLine = 0;
            for (int n = 0; n < this.count[state]; n++) {
                int[] item = item(state, n);
                // A hidden item still keeps its row, since rows were fixed at load time.
                if (this.screen.getItemState(item[VISIBLE]) == -1)
                    continue;
                int rowY = firstRowY + (item[ROW] - this.topRow[state]) * rowHeight;
                switch (item[KIND]) {
                case 'A':
                    // 'A' frames all of the state's rows and does not slide.
                    this.screen.paintArea(graphics, item[ID], x + 4, firstRowY - 2, width - 8, this.rows[state] * rowHeight + 4);
                    break;
                case 'P':
                    this.screen.paintItem(graphics, item[ID], x + 4 + dx, rowY);
                    break;
                default: {
                    Sprite text = this.screen.getLabel(item[ID]);
                    int style = this.screen.getLabelStyle(item[ID]);
                    int kind = item[KIND];
                    // '<' items and labels with a style of 0 or more are left-aligned, indented by
                    // the style; '>' and 'l' are right-aligned; the rest are centred.
                    int anchor = kind == '<' || style >= 0 ? Graphics.LEFT : kind == '>' || kind == 'l' ? Graphics.RIGHT : Graphics.HCENTER;
                    int textX = anchor == Graphics.LEFT ? x + 6 + Math.max(0, style) : anchor == Graphics.RIGHT ? x + width - 6 : x + width / 2;
                    // Only the top level shows the highlight colour, and only while item state 22
                    // is not -1; otherwise the colour depends on whether the item is enabled.
                    boolean selected = top && n == this.selection[state] && this.screen.getItemState(22) != -1;
                    graphics.setColor(selected ? 0xFFE040 : this.screen.isEnabled(item[ENABLED]) ? 0xFFFFFF : 0x808080);
                    graphics.drawChars(text.chars, 0, text.length, textX + dx, rowY, anchor | Graphics.TOP);
                }
                }
            }
        }
    }
}
