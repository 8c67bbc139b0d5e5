package unnamed;

// Keys pressed and not yet handled: up, down, left, right, fire.
final class Input {
    /**
     * An entry set to 1 stays so until clear().
     */
    final int[] keys = new int[5];

    final void clear() {
        for (int n = 0; n < this.keys.length; n++)
            this.keys[n] = 0;
    }
}
