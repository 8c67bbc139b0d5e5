/*
 * Loads the selected language's text file on demand and reloads it when Palette's selection
 * changes, so getText always answers in the current language. format fills a template's
 * placeholders with numbers. fill, canScroll and scroll page through one long text whose lines are
 * split by '|'. drawFrame paints a box and needs graphics set first.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

// The texts of the current language, one a line of /lang<N>.txt, the line's number its id.
final class ResourceSet {
    // The long text that fill() pages through, its lines parted by '|'.
    private static final int LONG_TEXT = 29;

    // Set by ScreenState.paint: where frames are drawn, and the next line fill() gives.
    Graphics graphics;

    int fillLine;

    private int page;

    private int language = -1;

    private Sprite[] texts;

    final Sprite getText(int id) {
        if (this.language != Palette.language)
            load();
        // An id outside the file gives a new empty Sprite, so callers never receive null.
        return id >= 0 && id < this.texts.length ? this.texts[id] : new Sprite(0);
    }

    private void load() {
        int language = Palette.language;
        Vector lines = new Vector();
        try {
            InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream("/lang" + language + ".txt"), "UTF-8");
            Sprite line = new Sprite(32);
            // The loop continues past end of input until the last unterminated line is added. An
            // empty pending line stops it, so a trailing newline adds no blank text, while blank
            // lines in the middle keep ids aligned with line numbers.
            for (int c = in.read(); c != -1 || line.length > 0; c = in.read()) {
                if (c == '\n' || c == -1) {
                    lines.addElement(line);
                    line = new Sprite(32);
                } else {
                    line.append((char) c);
                }
            }
            in.close();
        } catch (IOException e) {
        }
        Sprite[] texts = new Sprite[lines.size()];
        lines.copyInto(texts);
        this.texts = texts;
        this.language = language;
    }

    final Sprite newText() {
        return new Sprite(32);
    }

    final void format(Sprite out, Sprite template, int[] args) {
        Sprite[] values = new Sprite[args.length];
        for (int n = 0; n < args.length; n++)
            values[n] = new Sprite(12).append(String.valueOf(args[n]));
        out.append(template.format(values));
    }

    // Appends the next line of the long text's current page.
    final Sprite fill(Sprite out) {
        Sprite text = getText(LONG_TEXT);
        // Successive calls give lines page, page + 1 and so on, until fillLine is set again.
        int line = this.page + this.fillLine++;
        for (int n = 0, at = 0; n < text.length; n++) {
            if (text.chars[n] == '|')
                at++;
            else if (at == line)
                out.append(text.chars[n]);
        }
        return out;
    }

    final boolean canScroll(int direction) {
        if (direction < 0)
            return this.page > 0;
        Sprite text = getText(LONG_TEXT);
        int lines = 1;
        for (int n = 0; n < text.length; n++) {
            if (text.chars[n] == '|')
                lines++;
        }
        // Forward scrolling needs more lines beyond the two following page. With 5 lines, page can
        // reach 3 at most.
        return this.page + 2 < lines;
    }

    final void scroll(int direction) {
        if (canScroll(direction))
            this.page += direction;
    }

    final void reset() {
        // Returns to the first page; fillLine is left as it is.
        this.page = 0;
    }

    final void drawFrame(int x, int y, int width, int height, int style) {
        // Style 40 fills blue and any other style fills brown; the grey outline sits inside the
        // box.
        this.graphics.setColor(style == 40 ? 0x203060 : 0x402018);
        this.graphics.fillRect(x, y, width, height);
        this.graphics.setColor(0xC0C0C0);
        this.graphics.drawRect(x, y, width - 1, height - 1);
    }
}
