package com.tencent.street;

public class Easing {

    /**
     * 把函数中的 (current/duration(两个都是long)) 看做一个变量i(float), 那么函数就变成:
     * f(i) = 1 * (i)^2 + 0
     * 显然 当 current = 0 时, f(current) = 0, 当 current = duration 时, f(current) = 1
     * , 所以时间从0到duration对应进度的0到1.
     * 所以函数的返回值就是已经调整过“速度”的新进度.
     *
     * @param current  current time, starting at zero.
     * @param begin    beginning value.
     * @param change   (final value) - (begin value)
     * @param duration (total time).
     */
    public static double easeInQuad(long current, float begin, float change, long duration) {
        // A zero duration gives NaN or infinity instead of throwing. A current past duration
        // extrapolates beyond begin + change.
        float percent = (float) current / (float) duration;
        return change * percent * percent + begin;
    }

    public static double easeOutQuad(long current, float begin, float change, long duration) {
        float percent = (float) current / (float) duration;
        // This is the mirror of easeInQuad, fast at the start and flat at the end. At percent 0.5
        // it yields begin + 0.75 * change.
        return -change * percent * (percent - 2) + begin;
    }

    public static double easeInQuart(long current, float begin, float change, long duration) {
        float percent = (float) current / (float) duration;
        return change * percent * percent * percent * percent + begin;
    }
}
