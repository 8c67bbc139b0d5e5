/*
 * Holds the selected language index, which ResourceSet reads to pick its text file. getName
 * appends the language's name to buf, or to a new Sprite when buf is null.
 */
package unnamed;

// The languages, each named in itself.
final class Palette {
    static int language;

    private static final String[] NAMES = { "English", "Deutsch", "Fran\u00e7ais", "Espa\u00f1ol", "Italiano" };

    static void select(int language) {
        Palette.language = language;
    }

    static Sprite getName(int language, int style, Sprite buf) {
        return (buf != null ? buf : new Sprite(16)).append(NAMES[language]);
    }
}
