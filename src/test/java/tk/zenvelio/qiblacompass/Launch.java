/*
 * Builds Main with the permission granted and a network fix at the chosen place, feeds 50 flat
 * readings at the chosen heading, then draws the decor view into an ARGB bitmap. Phone.endAngle
 * gives the dial and needle angles, and the bitmap is compressed to PNG at the path printed last.
 */
package tk.zenvelio.qiblacompass;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone would, with Robolectric as its host: run it with -Dtest=Launch, and
 * -Dlat, -Dlng (default: London) and -Dheading (degrees, default 0) for where the phone is and
 * where its top points. Prints the angles at which the dial and the needle end and writes the
 * screen to a PNG. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        // An unparseable value makes Double.parseDouble throw NumberFormatException and ends the
        // run.
        double lat = Double.parseDouble(System.getProperty("lat", "51.5074"));
        double lng = Double.parseDouble(System.getProperty("lng", "-0.1278"));
        double heading = Double.parseDouble(System.getProperty("heading", "0"));

        Phone.grantLocation();
        Phone.provider(LocationManager.NETWORK_PROVIDER, true, lat, lng);
        Phone.addSensors();

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Phone.lieFlat(heading, 50);

        View screen = main.getWindow().getDecorView();
        // The decor view already has its size from setup's layout pass; a width or height of 0
        // would make createBitmap throw.
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(png));
        // The first draw starts the view animations; idling 400 ms of the main looper's clock
        // moves them on before the second draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        screen.draw(new Canvas(png));

        System.out.println("dial: " + Phone.endAngle(main.findViewById(R.id.main_iv)));
        System.out.println("needle: " + Phone.endAngle(main.findViewById(R.id.main_iv2)));
        // The target folder must already exist under the working directory, else FileOutputStream
        // throws FileNotFoundException.
        File file = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
