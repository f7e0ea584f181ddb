/*
 * Computes a moving object's slope class and its fixed-point velocity from an origin, a target and
 * a speed. The caller sets the origin, target and speed. slopeIndex stores deltaX and deltaY and
 * maps their ratio onto slopeTable, and quadrant reads those stored deltas. aim turns an angle in
 * degrees and the speed into velocity parts, with signs taken from quadrant, so slopeIndex must
 * run before aim. The velocities stay in fixed point and are converted only when read.
 */
package unnamed;

public final class Trajectory {
    private int originX;
    private int originY;
    private int targetX;
    private int targetY;
    private int speed;
    private int deltaX;
    private int deltaY;
    private int velocityX;
    private int velocityY;
    /**
     * Increasing values that slopeIndex searches; entry 88 is the largest.
     */
    public static final int[] slopeTable;
    public int xDirection;
    
    public Trajectory() {
        this.xDirection = 0;
    }
    
    public final void setOrigin(final int originX, final int originY) {
        this.originX = originX;
        this.originY = originY;
    }
    
    /**
     * Length of the vector (dx, dy) through a fixed-point square root, for example (3, 4) gives
     * sqrt(25) = 5. The squares are summed in int before the conversion.
     */
    public static final int distance(final int dx, final int dy) {
        return FixedPoint.toInt(FixedPoint.sqrt(FixedPoint.fromInt(dx * dx + dy * dy)));
    }
    
    public final void setTarget(final int targetX, final int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }
    
    public final void setSpeed(final int speed, final int n) {
        this.speed = speed;
    }
    
    /**
     * Returns the first table entry at least |1000*dy/dx|; the table rises steeply toward its end.
     * Horizontal lines return 2, vertical ones 90, slopes above the last entry 89.
     */
    public final int slopeIndex() {
        // Stores the deltas that quadrant reads later.
        this.deltaX = this.targetX - this.originX;
        this.deltaY = this.targetY - this.originY;
        // dx is tested first, so an origin equal to the target returns 90.
        if (this.deltaX == 0) {
            return 90;
        }
        if (this.deltaY == 0) {
            return 2;
        }
        // Integer division truncates: dx 100 and dy 50 give 500, and the first entry of at least
        // 500 is 509 at index 26. A slope under 1/1000, such as dx 2000 and dy 1, truncates to 0
        // and returns 1.
        final int abs = Math.abs(1000 * this.deltaY / this.deltaX);
        if (abs > Trajectory.slopeTable[88]) {
            return 89;
        }
        if (abs <= 0) {
            return 1;
        }
        for (int i = 0; i < 89; ++i) {
            if (Trajectory.slopeTable[i] >= abs) {
                return i;
            }
        }
        return 0;
    }
    
    public final void aim(final int angle) {
        // Converts the angle from degrees to radians in fixed point (angle * PI / 180), then
        // scales cos and sin by the speed to get the x and y parts.
        final int div = FixedPoint.div(FixedPoint.mul(FixedPoint.fromInt(angle), FixedPoint.PI), FixedPoint.fromInt(180));
        final int mul = FixedPoint.mul(FixedPoint.fromInt(this.speed), FixedPoint.cos(div));
        final int mul2 = FixedPoint.mul(FixedPoint.fromInt(this.speed), FixedPoint.sin(div));
        if (mul == 0 && mul2 == 0) {
            this.velocityY = 1;
        }
        // Signs by quadrant: 0 gives (-x, +y), 1 gives (+x, +y), 2 gives (-x, -y) and 3 gives (+x,
        // -y). For angles from 0 to 90, the velocity then points the way deltaX and deltaY do.
        switch (this.quadrant()) {
            case 0: {
                this.velocityX = -mul;
                this.velocityY = mul2;
                // xDirection starts at -5 when moving left and 5 when moving right, only if it was 0.
                if (this.xDirection == 0) {
                    this.xDirection = -5;
                    return;
                }
                return;
            }
            case 1: {
                this.velocityX = mul;
                this.velocityY = mul2;
                if (this.xDirection == 0) {
                    this.xDirection = 5;
                    return;
                }
                return;
            }
            case 2: {
                this.velocityX = -mul;
                this.velocityY = -mul2;
                if (this.xDirection == 0) {
                    this.xDirection = -5;
                    return;
                }
                return;
            }
            case 3: {
                this.velocityX = mul;
                this.velocityY = -mul2;
                if (this.xDirection == 0) {
                    this.xDirection = 5;
                    return;
                }
                return;
            }
            default: {
                return;
            }
        }
    }
    
    /**
     * Classifies the stored deltas by sign. The axes and the zero vector are folded in: straight
     * along positive y, straight left and zero all give 0; straight right gives 1; straight along
     * negative y gives 2.
     */
    public final int quadrant() {
        if (this.deltaX == 0 && this.deltaY > 0) {
            return 0;
        }
        if (this.deltaX == 0 && this.deltaY < 0) {
            return 2;
        }
        if (this.deltaX < 0 && this.deltaY == 0) {
            return 0;
        }
        if (this.deltaX > 0 && this.deltaY == 0) {
            return 1;
        }
        if (this.deltaX == 0 && this.deltaY == 0) {
            return 0;
        }
        if (this.deltaX < 0 && this.deltaY > 0) {
            return 0;
        }
        if (this.deltaX > 0 && this.deltaY > 0) {
            return 1;
        }
        if (this.deltaX < 0 && this.deltaY < 0) {
            return 2;
        }
        if (this.deltaX > 0 && this.deltaY < 0) {
            return 3;
        }
        return -1;
    }
    
    /**
     * Converts the fixed-point velocity to whole units on each read.
     */
    public final int getVelocityX() {
        return FixedPoint.toInt(this.velocityX);
    }
    
    public final int getVelocityY() {
        return FixedPoint.toInt(this.velocityY);
    }
    
    static {
        slopeTable = new int[] { 17, 34, 52, 69, 87, 105, 122, 140, 158, 176, 194, 212, 230, 249, 267, 286, 305, 324, 344, 363, 383, 404, 424, 445, 466, 487, 509, 531, 554, 577, 600, 624, 649, 674, 700, 726, 753, 781, 809, 839, 869, 900, 932, 965, 999, 1035, 1072, 1110, 1150, 1191, 1234, 1279, 1327, 1376, 1428, 1482, 1539, 1600, 1664, 1732, 1804, 1880, 1962, 2050, 2144, 2246, 2355, 2475, 2605, 2747, 2904, 3077, 3270, 3487, 3732, 4010, 4331, 4704, 5144, 5671, 6313, 7115, 8144, 9514, 11430, 14300, 19081, 28636, 57289 };
    }
}
