/*
 * Builds Main through setup and checks the startup wiring: the application object is an analytics
 * instance, the container holds a MainActivity fragment, and both compass images are shown.
 */
package tk.zenvelio.qiblacompass;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainStartsOnTheCompassScreen() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        assertTrue(main.getApplication() instanceof analytics);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainActivity);
        assertTrue(main.findViewById(R.id.main_iv).isShown());
        assertTrue(main.findViewById(R.id.main_iv2).isShown());
    }
}
