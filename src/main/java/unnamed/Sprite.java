/*
 * A growable char buffer used for text: appends extend the array as needed, format builds a copy
 * with %-placeholders filled in, and toString copies out only the live chars.
 */
package unnamed;

// The game's text buffer.
final class Sprite {
    char[] chars;

    int length;

    Sprite(int capacity) {
        this.chars = new char[capacity];
    }

    final void setLength(int length) {
        this.length = length;
    }

    final Sprite append(char c) {
        if (this.length == this.chars.length) {
            // Grows to twice the length plus 8, so even a zero-capacity buffer grows (0 to 8).
            char[] chars = new char[this.length * 2 + 8];
            System.arraycopy(this.chars, 0, chars, 0, this.length);
            this.chars = chars;
        }
        this.chars[this.length++] = c;
        return this;
    }

    final Sprite append(String text) {
        for (int n = 0; n < text.length(); n++)
            append(text.charAt(n));
        return this;
    }

    final Sprite append(Sprite text) {
        for (int n = 0; n < text.length; n++)
            append(text.chars[n]);
        return this;
    }

    // A copy with %0, %1... replaced by the arguments.
    final Sprite format(Sprite[] args) {
        Sprite out = new Sprite(this.length + 16);
        for (int n = 0; n < this.length; n++) {
            char c = this.chars[n];
            // Only the one char after '%' is read as an index; a '%' without a valid index is
            // copied as is, so "%1" with two arguments inserts args[1].
            if (c == '%' && n + 1 < this.length && this.chars[n + 1] >= '0' && this.chars[n + 1] - '0' < args.length)
                out.append(args[this.chars[++n] - '0']);
            else
                out.append(c);
        }
        return out;
    }

    final Sprite formatInt(int value) {
        // The decimal text of value becomes %0, so "%0 pts" with 5 gives "5 pts".
        return format(new Sprite[] { new Sprite(12).append(String.valueOf(value)) });
    }

    public String toString() {
        return new String(this.chars, 0, this.length);
    }
}
