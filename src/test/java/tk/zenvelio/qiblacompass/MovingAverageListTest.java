/*
 * Checks that a MovingAverageList capped at 3 drops its oldest value on overflow: adding 7 to 1,
 * 2, 3 leaves 2, 3, 7, whose average is 12 / 3 = 4.
 */
package tk.zenvelio.qiblacompass;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class MovingAverageListTest {
    @Test
    public void keepsTheLastMaxValuesAndAveragesThem() {
        MovingAverageList list = new MovingAverageList(3);
        list.add(1f);
        list.add(2f);
        list.add(3f);

        assertEquals(4f, list.addAndGetAverage(7f), 0f);
        assertEquals(Arrays.asList(2f, 3f, 7f), list);
    }
}
