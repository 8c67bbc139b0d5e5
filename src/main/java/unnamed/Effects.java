/*
 * Makes a new, unattached Effect on each call; its target must be set before update runs on a
 * started effect.
 */
package unnamed;

final class Effects {
    final Effect create() {
        return new Effect();
    }
}
