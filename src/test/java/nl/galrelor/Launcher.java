package nl.galrelor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import nl.galrelor.helper.MainActivityHelper;
import nl.galrelor.library.APIManager;

/**
 * The start (README): starts the API stand-in, starts MainActivity under Robolectric as Android's
 * launcher does, waits until loading has ended and draws the window to a PNG. The test suite
 * leaves it out; run it with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		TestHost.newProcess();
		MainActivity activity = TestHost.startMain().get();
		// The splash banner shows for its seconds first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(APIManager.sharedInstance().getSplashBanner().getDuration() + 1));
		// The covers are asked for when the grid is drawn; the second drawing shows them.
		TestHost.draw(activity);
		// At least four thumb requests: the covers of the first page.
		TestHost.waitFor(() -> TestHost.server().requests.stream().filter(r -> r.endsWith("thumb.jpg")).count() >= 4, 10000);
		// Gives the requested covers time to be drawn in before the shot.
		Thread.sleep(500);
		File png = TestHost.screenshot(activity, "start");
		TextView title = (TextView) activity.findViewById(R.id.NavigationbarTitle);
		System.out.println("Screenshot: " + png.getAbsolutePath());
		System.out.println("Title: " + title.getText() + ", location bar: "
				+ ((TextView) activity.findViewById(R.id.headerLocationText)).getText() + ", covers: "
				+ MainActivityHelper.sharedInstance().getFolderManager().getFolders().size());
	}
}
