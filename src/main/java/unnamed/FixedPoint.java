/*
 * Signed fixed-point math on plain ints with 12 fraction bits, so 4096 is 1.0. Values enter
 * through fromInt or parse and leave through toInt. mul and div give up fraction bits to gain
 * range on large operands, and sqrt, sin and cos build on them, all sharing the constants set in
 * the static block.
 */
package unnamed;

public abstract class FixedPoint {
    private static int FRAC_BITS;
    private static int DECIMAL_DIGITS;
    private static int ONE;
    private static int FRAC_MASK;
    private static int DECIMAL_SCALE;
    private static int ZERO;
    private static int PI_FIXED;
    private static int[] SERIES_COEFFS;
    public static int PI;

    /**
     * Rounds to the nearest integer by adding 0.5 away from zero before shifting; negative values
     * round like their positive mirror, so 1.5 gives 2 and -1.5 gives -2.
     */
    public static final int toInt(int num) {
        return num < 0 ? -(add(-num, 0) >> FRAC_BITS) : add(num, 0) >> FRAC_BITS;
    }

    public static final int fromInt(int x) {
        return x << FRAC_BITS;
    }

    /**
     * Example "2.5": the whole part 2 gives 8192, and the fraction "5000" gives frac 5001 and
     * (5001 << 12) / 10000 = 2048, so the result is 10240; a leading '-' negates the whole sum.
     * With no '.', decimal is "-1", which makes frac 0. An empty string throws at charAt.
     */
    public static final int parse(String s) {
        int whole;
        String decimal;
        int i = 0;
        if (s.charAt(0) == '-') {
            i = 1;
        }
        int d_end = s.indexOf(46);
        if (d_end >= 0) {
            decimal = new StringBuffer().append(s.substring(d_end + 1, s.length())).toString();
            while (decimal.length() < DECIMAL_DIGITS) {
                decimal = new StringBuffer().append(decimal).append("0").toString();
            }
            if (decimal.length() > DECIMAL_DIGITS) {
                decimal = decimal.substring(0, DECIMAL_DIGITS);
            }
        } else {
            decimal = "-1";
            d_end = s.length();
        }
        if (i == d_end) {
            whole = 0;
        } else {
            whole = Integer.parseInt(s.substring(i, d_end));
        }
        int frac = Integer.parseInt(decimal) + 1;
        int number = (whole << FRAC_BITS) + ((frac << FRAC_BITS) / DECIMAL_SCALE);
        if (i == 1) {
            number = -number;
        }
        return number;
    }

    public static final int max(int a, int b) {
        return a < b ? b : a;
    }

    /**
     * Adds half a unit of the chosen decimal place away from zero: precision 0 gives plus or minus
     * 2048 (0.5) and precision 1 gives plus or minus 204 (0.05).
     */
    public static final int add(int x, int precision) {
        int powten = 10;
        for (int i = 0; i < precision; i++) {
            powten *= 10;
        }
        int epsilon = div(fromInt(5), fromInt(powten));
        if (x < 0) {
            epsilon = -epsilon;
        }
        return x + epsilon;
    }

    /**
     * If either operand has no fraction bits, this is a plain multiply. Otherwise both magnitudes
     * are halved, losing one fraction bit each time, until they are below 1 << (31 - fracLen).
     * Four whole and fraction partial products are then summed and shifted back, and a negative
     * sum throws. Example: 6144 x 6144 = 4096 + 1024 + 2048 + 2048 = 9216, which is 2.25.
     */
    public static final int mul(int x, int y) {
        boolean neg = false;
        int fracLen = FRAC_BITS;
        int mask = FRAC_MASK;
        if ((x & mask) == 0) {
            return (x >> fracLen) * y;
        }
        if ((y & mask) == 0) {
            return x * (y >> fracLen);
        }
        if ((x < 0 && y > 0) || (x > 0 && y < 0)) {
            neg = true;
        }
        if (x < 0) {
            x = -x;
        }
        if (y < 0) {
            y = -y;
        }
        while (max(x, y) >= 1 << (31 - fracLen)) {
            x >>= 1;
            y >>= 1;
            mask >>= 1;
            fracLen--;
        }
        int result = (((x >> fracLen) * (y >> fracLen)) << fracLen) + (((x & mask) * (y & mask)) >> fracLen) + (((x & ~mask) * (y & mask)) >> fracLen) + (((x & mask) * (y & ~mask)) >> fracLen);
        int result2 = result << (FRAC_BITS - fracLen);
        if (result2 < 0) {
            throw new ArithmeticException("Overflow");
        }
        if (neg) {
            return -result2;
        }
        return result2;
    }

    /**
     * A whole-number y uses integer division, so y = 0 throws ArithmeticException. Otherwise the
     * magnitudes are halved until x << fracLen fits in an int. Example: div(4096, 6144) = 16777216
     * / 6144 = 2730, about 0.667.
     */
    public static final int div(int x, int y) {
        boolean neg = false;
        int fracLen = FRAC_BITS;
        if (y == ONE) {
            return x;
        }
        if ((y & FRAC_MASK) == 0) {
            return x / (y >> fracLen);
        }
        if ((x < 0 && y > 0) || (x > 0 && y < 0)) {
            neg = true;
        }
        if (x < 0) {
            x = -x;
        }
        if (y < 0) {
            y = -y;
        }
        while (max(x, y) >= 1 << (31 - fracLen)) {
            x >>= 1;
            y >>= 1;
            fracLen--;
        }
        int result = ((x << fracLen) / y) << (FRAC_BITS - fracLen);
        if (neg) {
            return -result;
        }
        return result;
    }

    /**
     * Newton's method starting from the guess (x + 1.0) / 2; a negative input counts as 0. For x =
     * 16384 (4.0) the guesses run 10240, 8396, 8194, closing in on 8192.
     */
    public static final int sqrtIter(int x, int iter) {
        if (x < 0) {
            x = 0;
        }
        if (x == 0) {
            return 0;
        }
        int result = (x + ONE) >> 1;
        int i = 0;
        while (i < iter) {
            result = (result + div(x, result)) >> 1;
            i++;
        }
        if (result < 0) {
            throw new ArithmeticException("Overflow");
        }
        return result;
    }

    public static final int sqrt(int x) {
        return sqrtIter(x, 16);
    }

    public static final int cos(int angle) {
        return sin((PI / 2) - angle);
    }

    /**
     * Radians become fixed degrees (180/PI is about 57.3), are reduced to 0 to 360 and are folded
     * onto -90 to 90 with the same sine, so 120 becomes 60 and 300 becomes -60. Dividing by 90
     * then gives -4096 to 4096 for the polynomial.
     */
    public static final int sin(int angle) {
        int arc = mul(angle, div(fromInt(180), PI));
        int ret = arc % fromInt(360);
        if (ret < 0) {
            ret += fromInt(360);
        }
        int y = ret;
        if (ret >= fromInt(90) && ret < fromInt(270)) {
            y = fromInt(180) - ret;
        } else if (ret >= fromInt(270) && ret < fromInt(360)) {
            y = -(fromInt(360) - ret);
        }
        int deg = y / 90;
        int y2 = mul(deg, deg);
        // odd polynomial approximation of the sine
        return mul(mul(mul(mul(-18 >> ZERO, y2) + (326 >> ZERO), y2) - (2646 >> ZERO), y2) + (6434 >> ZERO), deg);
    }

    static {
        // These values must agree: ONE is 1 << FRAC_BITS, FRAC_MASK is ONE - 1, DECIMAL_SCALE is
        // 10 to the power DECIMAL_DIGITS, and PI is pi times ONE.
        FRAC_BITS = 12;
        DECIMAL_DIGITS = 4;
        ONE = 4096;
        FRAC_MASK = 4095;
        DECIMAL_SCALE = 10000;
        ZERO = 0;
        PI_FIXED = 12868;
        SERIES_COEFFS = new int[]{ONE, 11134, 30266, 82270, 223636};
        PI = PI_FIXED;
    }
}
