package com.landafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.landafen.Activities.SplashActivity;
import com.landafen.stubserver.StubApiServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app under Robolectric against the stub API server, started once in this JVM on a free
 * port that Constants.appBaseURL then reads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final StubApiServer server;

    static {
        try {
            server = new StubApiServer(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("api.port", String.valueOf(server.getPort()));
    }

    protected MyApplication app;

    @Before
    public void setUpApp() {
        server.clear();
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds, while the app's calls run. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Runs the app's start sync to its end. */
    protected void sync() throws Exception {
        app.isCallSuccess = false;
        app.startSync();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.isCallSuccess;
            }
        });
    }

    /** The welcome panel, once the splash has passed and the start sync has ended. */
    protected SplashActivity welcome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.isCallSuccess;
            }
        });
        return splash;
    }

    /** Adds a category on the server, and gives its id. */
    protected static long addCategory(String name, int icon) throws Exception {
        return call("add/group/category", "category_name", name, "detail", String.valueOf(icon)).getLong("id");
    }

    /** Adds a group on the server, approved or not, and gives its id. */
    protected static long addGroup(String name, String link, long categoryId, boolean approved) throws Exception {
        long id = call("add/group", "group_name", name, "link", link, "category_id", String.valueOf(categoryId), "detail", "2").getLong("id");
        if (approved) {
            call("approve/group", "group_id", String.valueOf(id));
        }
        return id;
    }

    private static JSONObject call(String path, String... fields) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            params.put(fields[i], fields[i + 1]);
        }
        return new JSONObject(server.handle(path, params)).getJSONObject("success").getJSONObject("data");
    }

    /** Waits for the activity to start another one, and gives its intent. */
    protected static Intent nextStarted(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for a dialog with that message. */
    protected static void waitForDialog(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(dialogMessage());
            }
        });
    }

    /** The intent that a chooser offers. */
    protected static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The drawable resource that the image view shows. */
    protected static int iconOf(ImageView imageView) {
        return shadowOf(imageView.getDrawable()).getCreatedFromResId();
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }
}
