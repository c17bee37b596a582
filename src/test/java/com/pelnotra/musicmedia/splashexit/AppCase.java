/*
 * Base for the Robolectric tests. Before each test it serves the two stub list files from a local
 * HttpServer, points AppConfig's URLs at it and resets AppConfig's shared state; after the test it
 * stops the server. start and open build activities, tap clicks a view and returns the intent it
 * started, and settle lets background loads reply and runs what they posted. offline and online
 * switch the reported network and the server's answers together.
 */
package com.pelnotra.musicmedia.splashexit;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.musicmedia.fylmusicplayer.R;
import com.pelnotra.musicmedia.splashexit.activity.FirstSplashActivity;
import com.pelnotra.musicmedia.splashexit.activity.SecondSplashActivity;
import com.pelnotra.musicmedia.splashexit.activity.ThirdSplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import util.AppConfig;

/**
 * The app under Robolectric against a local promotion server that answers stubs/promo's lists.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every request URI with its query, in arrival order; the server's threads write it, hence a
     * copy-on-write list.
     */
    protected final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * What the server answers now, keyed by path; offline empties it, so every path then gets 404.
     */
    protected final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * The stub files as read at setup, used to refill answers when the connection comes back.
     */
    private final Map<String, String> served = new ConcurrentHashMap<>();
    private final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    /**
     * The network active at construction, kept so online can restore it after offline set none.
     */
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        for (String list : new String[]{"/splash.json", "/exit.json"}) {
            // The path is relative to the working directory, so tests must run from the folder
            // that holds stubs/promo.
            served.put(list, new String(Files.readAllBytes(Paths.get("stubs/promo" + list)), UTF_8));
        }
        answers.putAll(served);
        // Port 0 lets the system pick a free port, read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            String body = answers.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(UTF_8);
            // A length of -1 means no body, so a 404 carries nothing and the write below writes
            // zero bytes.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        AppConfig.splashUrl = base + "splash.json";
        AppConfig.exitUrl = base + "exit.json";
        AppConfig.gmUrl = base + "gm";
        // These statics outlive each test, so without this reset one test's lists and links would
        // carry into the next.
        AppConfig.splashApps = new ArrayList<>();
        AppConfig.exitApps = new ArrayList<>();
        AppConfig.accountLink = null;
        AppConfig.privacyLink = null;
        // FileProvider keeps its roots in a static cache that outlives each test's own cache folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Lets the loads in flight answer and runs what they posted. */
    protected static void settle() {
        // Fifteen rounds of 20 ms give background threads about 300 ms to answer, with the main
        // looper drained after each round so their posted callbacks run.
        for (int i = 0; i < 15; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void later(long millis) {
        // Moves the paused main looper's clock forward, running delayed posts due within millis
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** No connection: the screens see none, and the server is out of reach. */
    protected void offline() {
        shadowOf(connectivity).setActiveNetworkInfo(null);
        answers.clear();
    }

    /** The connection comes back, and Android tells the registered receivers. */
    protected void online() {
        shadowOf(connectivity).setActiveNetworkInfo(network);
        answers.putAll(served);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Taps the view and returns what it started, if anything. */
    protected static Intent tap(Activity activity, View view) {
        shadowOf(activity).clearNextStartedActivities();
        view.performClick();
        settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static Intent tap(Activity activity, int id) {
        return tap(activity, activity.findViewById(id));
    }

    /** Starts the screen that the intent names, as Android would. */
    protected static Activity open(Intent intent) throws Exception {
        // Loads the class named in the intent's component, so only an explicit intent works; an
        // implicit one has no component.
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** A launch with the terms accepted, on to the promoted-apps grid (the connectivity broadcast loads it). */
    protected SecondSplashActivity toSecondSplash() throws Exception {
        FirstSplashActivity first = start(FirstSplashActivity.class, null);
        tap(first, R.id.ckeckbox);
        SecondSplashActivity second = (SecondSplashActivity) open(tap(first, R.id.start));
        // No sticky broadcast is sent in these tests, so the second screen's receiver makes its
        // first load from this broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        return second;
    }

    protected ThirdSplashActivity toThirdSplash() throws Exception {
        return (ThirdSplashActivity) open(tap(toSecondSplash(), R.id.iv_start));
    }

    /** The text that the view and its children show. */
    protected static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // A hidden or gone view adds nothing for itself or its children, so an invisible list
        // reads as empty.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
