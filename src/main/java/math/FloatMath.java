/*
 * Float and int math helpers. floorMod variants return results with the divisor's sign, unlike
 * Java's % operator.
 */
package math;

public final class FloatMath {

    public static final float EPSILON = 0.0001f;

    // 点 (x1, y1) 到矩形四个角中最远的距离
    public static float maxPairDistance(float x1, float y1, float x2, float y2, float x3, float y3) {
        // The four points are the corners (x2,y2), (x3,y2), (x3,y3) and (x2,y3).
        return max(distance(x1, y1, x2, y2), distance(x1, y1, x3, y2), distance(x1, y1, x3, y3), distance(x1, y1, x2, y3));
    }

    // 取模运算
    public static int floorMod(int i, int i2) {
        int i3 = i / i2;
        // Adjusts truncation toward floor when the signs differ and the division is inexact.
        // Example: floorMod(-7, 3) gives i3 = -2, adjusted to -3, so the result is -7 + 9 = 2.
        if (((i ^ i2) < 0) && (i3 * i2 != i)) {
            i3--;
        }
        return i - (i2 * i3);
    }

    public static float lerp(float f, float f2, float f3) {
        return ((1.0f - f3) * f) + (f3 * f2);
    }

    /**
     * 计算两点之间的距离
     */
    public static float distance(float f, float f2, float f3, float f4) {
        return (float) Math.hypot(f3 - f, f4 - f2);
    }

    public static boolean isWithin(float f, float f2, float f3) {
        // True when f2 does not exceed f by more than f3.
        return f + f3 >= f2;
    }

    public static float max(float f, float f2, float f3, float f4) {
        // f is returned only if strictly largest; on a tie the equal value comes from f2..f4.
        if (!(f > f2) || !(f > f3) || !(f > f4)) {
            f = f2 > f3 && f2 > f4 ? f2 : f3 > f4 ? f3 : f4;
        }
        return f;
    }

    public static float floorMod(float f, int i) {
        float divisor = i;
        int quotient = (int) (f / divisor);
        // Example: floorMod(-2.5f, 2) gives quotient -1, lowered to -2, so the result is -2.5 + 4
        // = 1.5.
        if (Math.signum(f) * divisor < 0.0f && quotient * i != f) {
            quotient--;
        }
        return f - quotient * i;
    }
}
