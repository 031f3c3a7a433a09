/*
 * Builds Main, switches to the More tab and checks what its buttons do. Each helper taps a view
 * and reads the intent the shadow activity recorded, or inspects button drawables and the tab bar
 * background. The link test installs packages or registers resolvers to move each link from its
 * web form to its app form. The two colour tests cover the free path, which routes colour taps to
 * About, and the pro path, which saves the index and recreates Main with the new theme.
 */
package tk.zenvelio.qiblacompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The More screen's jobs, reached with Main's More button. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreenTest {
    /**
     * Same order as Main.STYLES, so R.id.purple is the third button and saved index 2.
     */
    static final int[] COLOURS = {R.id.tangusten, R.id.gold, R.id.purple, R.id.blue, R.id.green, R.id.red};

    /**
     * The tab tap only commits a fragment transaction, so the main looper is idled to put the More
     * screen in place.
     */
    private static Main more(ActivityController<Main> main) {
        main.get().findViewById(R.id.tab_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    private static Intent tap(Main main, int button) {
        main.findViewById(button).performClick();
        // Null when the tap started nothing; each call consumes one recorded start.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void resolvable(Intent intent) {
        // Registers a fake activity that resolves the intent, for use once checkActivities makes
        // unresolvable starts fail.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "browser.View";
        shadowOf(Phone.app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static boolean checked(Main main, int button) {
        // The chosen colour's button is expected to show a drawable other than a ColorDrawable,
        // and the others plain colours.
        return !(((ImageButton) main.findViewById(button)).getDrawable() instanceof ColorDrawable);
    }

    private static int tabBarColour(Main main) {
        // The tab bar is the parent of the More tab button, and its background is expected to be a
        // ColorDrawable.
        return ((ColorDrawable) ((View) main.findViewById(R.id.tab_more).getParent()).getBackground()).getColor();
    }

    @Test
    public void linksOpenTheAppsElseTheBrowser() {
        Main main = more(Robolectric.buildActivity(Main.class).setup());
        // With no Twitter app installed the link is the web address; installing the package
        // switches it to the app URI.
        assertEquals(Uri.parse("https://twitter.com/compass_dev"), tap(main, R.id.twitter).getData());
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(main.getPackageManager()).installPackage(twitter);
        assertEquals(Uri.parse("twitter://user?user_id=compass_dev"), tap(main, R.id.twitter).getData());

        Intent web = tap(main, R.id.web);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://www.compass.example"), web.getData());

        Intent chooser = tap(main, R.id.email);
        assertEquals(main.getString(R.string.email), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("hello@compass.example", email.getData().getSchemeSpecificPart());
        assertEquals(main.getString(R.string.app_name), email.getStringExtra(Intent.EXTRA_SUBJECT));

        // With checkActivities on, a start that nothing resolves throws ActivityNotFoundException.
        // While only the browser intent resolves, the tap yields it; once the app intent resolves
        // too, the app intent wins.
        shadowOf(Phone.app()).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/compass_dev"));
        resolvable(browser);
        assertTrue(browser.filterEquals(tap(main, R.id.insta)));
        Intent instagram = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/compass_dev")).setPackage("com.instagram.android");
        resolvable(instagram);
        assertTrue(instagram.filterEquals(tap(main, R.id.insta)));
    }

    @Test
    public void withoutProTheUpgradePanelShowsAndColourTapsOpenAbout() {
        Main main = more(Robolectric.buildActivity(Main.class).setup());
        DisplayMetrics metrics = main.getResources().getDisplayMetrics();
        // Each colour button is a square a sixth of the screen width less 90 dp, in pixels: at 320
        // dp and density 1.5 that is (320 - 90) / 6 = 38.33 dp, times 1.5 = 57.5, truncated to 57.
        int side = (int) ((metrics.widthPixels / metrics.density - 90) / 6 * metrics.density);
        for (int colour : COLOURS) {
            assertEquals(side, main.findViewById(colour).getLayoutParams().width);
            assertEquals(side, main.findViewById(colour).getLayoutParams().height);
            // With no saved colour, index 0 (tangusten) is the only checked button.
            assertEquals(colour == R.id.tangusten, checked(main, colour));
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.pro).getVisibility());

        // Without pro, both a colour tap and the upgrade button open About, and the selection
        // stays on tangusten.
        assertEquals(About.class.getName(), tap(main, R.id.gold).getComponent().getClassName());
        assertEquals(About.class.getName(), tap(main, R.id.prob).getComponent().getClassName());
        assertTrue(checked(main, R.id.tangusten));
    }

    @Test
    public void withProAColourTapIsSavedAndShowsAfterTheRecreateAndAtTheNextStart() {
        // Pro is saved before Main is built, so the More screen starts with the upgrade panel
        // gone.
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean("pro", true).commit();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = more(controller);
        assertEquals(View.GONE, main.findViewById(R.id.pro).getVisibility());
        int purple = main.getColor(R.color.purple);
        assertNotEquals(purple, tabBarColour(main));

        main.findViewById(R.id.purple).performClick();
        // The tap saves the index and recreates Main; idling runs the recreate, after which
        // controller.get() returns the new instance, still on the More screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(Phone.app()).getInt("color", 0));
        assertTrue(checked(controller.get(), R.id.purple));
        assertEquals(purple, tabBarColour(controller.get()));

        // A brand-new Main reads the saved index in onCreate and inflates with the purple theme.
        Main next = more(Robolectric.buildActivity(Main.class).setup());
        assertEquals(purple, tabBarColour(next));
        assertTrue(checked(next, R.id.purple));
    }
}
