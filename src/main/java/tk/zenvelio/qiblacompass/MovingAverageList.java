/*
 * Keeps the last max values, 10 by default, dropping the oldest on add, and averages them.
 */
package tk.zenvelio.qiblacompass;

import java.util.ArrayList;

public class MovingAverageList extends ArrayList<Float> {

    private final int max;

    public MovingAverageList() {
        this(10);
    }

    public MovingAverageList(int max) {
        this.max = max;
    }

    @Override
    public boolean add(Float element) {
        if (size() >= max)
            remove(0);
        return super.add(element);
    }

    public Float addAndGetAverage(Float element) {
        add(element);
        return getAverage();
    }

    public Float getAverage() {
        Float collect = 0.0f;
        for (Float f : this) {
            collect += f;
        }

        // With max 3, adding 1 to 4 leaves 2, 3 and 4, which average 3; an empty list gives NaN.
        return collect / size();
    }
}
