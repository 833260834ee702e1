/*
 * Base class for the screen tests: the backend is started before each test and the network
 * restored after it. A network cut is simulated by pointing the http.proxyPort system property at
 * port 1, so proxied requests fail; the port read at class load puts it back. The helpers launch
 * screens as the system would and follow started intents. They also poll the main looper with idle
 * until a condition holds, failing after 300 rounds.
 */
package com.eltanex.memeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltanex.memeapp.activity.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Runs the app's screens under Robolectric against the backend stand-in, as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Read once when the class loads, before any test changes the property, so setNetworkUp(true)
     * can restore it.
     */
    private static final String BACKEND_PORT = System.getProperty("http.proxyPort");

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    @After
    public void bringNetworkBack() {
        // JUnit runs this after every test, failing ones included, so a test that cut the network
        // cannot leave the next one offline.
        setNetworkUp(true);
    }

    /** Cuts the app off from its hosts, as when the network is down, or lets it reach them again. */
    protected static void setNetworkUp(boolean up) {
        // Requests go through the proxy at whatever port this names. Setting 1 makes them fail,
        // and true puts back the port read at load.
        System.setProperty("http.proxyPort", up ? BACKEND_PORT : "1");
    }

    /** Starts the manifest's launcher activity. */
    public static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher is looked up from the manifest rather than named here. The launch intent is
        // null if the manifest declares no launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, post-create, resume and visible, so the returned activity
        // has its views laid out.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Signs in from the launcher and returns the main screen that it opens. */
    protected static MainActivity signIn() throws Exception {
        Activity login = launch();
        ((TextView) login.findViewById(R.id.editnameLogin)).setText("Ann");
        ((TextView) login.findViewById(R.id.editemailLogin)).setText("ann@mail.example");
        login.findViewById(R.id.btnLogin).performClick();
        // follow fails the test unless the last intent the login screen started names
        // MainActivity.
        return follow(login, MainActivity.class);
    }

    /** The main screen's list of posts, once its first page has come. */
    protected static RecyclerView feed(MainActivity main) {
        RecyclerView feed = main.findViewById(R.id.recyclerPosts);
        // Polls until the adapter reports at least one row, which needs the posts response to have
        // been parsed on the main looper.
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
        return feed;
    }

    /** Opens the screen that the given one started last, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> next) {
        // getNextStartedActivity also removes the intent from the shadow's queue, so each started
        // screen can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** Lets the main looper run for a moment, while the network threads answer. */
    protected static void idle() {
        // idleFor runs the tasks due within 50 ms of simulated clock. The short real sleep lets
        // Volley's background threads finish and post their results for the next round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Stops after 300 rounds, at least 6 seconds of real sleep. The final assertTrue then
        // fails the test if the condition still does not hold.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Scrolls the list to the given position and returns the row shown there. */
    protected static View row(RecyclerView list, int position) {
        waitFor(() -> {
            // Scrolling inside the polled condition repeats until RecyclerView has bound a holder
            // for that position; off-screen positions have none.
            list.scrollToPosition(position);
            idle();
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
