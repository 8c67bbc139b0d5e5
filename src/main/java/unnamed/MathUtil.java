/*
 * Fixed-point helpers. mul and div widen to long so the 16-bit shift cannot overflow. ramp maps a
 * time onto 0 to 65536, and rotate turns a point in the x-z plane.
 */
package unnamed;

// 16.16 fixed point; angles in 1/65536 of a turn.
final class MathUtil {
    static int mul(int a, int b) {
        return (int) ((long) a * b >> 16);
    }

    static int div(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    // 0 at start, 65536 at end and after.
    static int ramp(int start, int end, int t) {
        if (t <= start)
            return 0;
        if (t >= end)
            return 65536;
        // For example, start 100, end 300 and t 150 give 16384, a quarter.
        return div(t - start, end - start);
    }

    static int wrapAngle(int angle) {
        return angle & 0xFFFF;
    }

    static void rotate(int x, int z, int[] out, int angle) {
        // 32768 units make half a turn, so this converts the angle to radians.
        double radians = angle * Math.PI / 32768;
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        out[0] = (int) (x * cos - z * sin);
        out[1] = (int) (x * sin + z * cos);
    }
}
