/*
 * Checks the start-up paths through SplashActivity. These are the timed switch from splash to the
 * welcome panel, the load that brings only active groups into Realm, storing and later sending the
 * push token, and routing a notification launch by its type and the group's state. Timed posts are
 * run by advancing ShadowLooper, and work that finishes later is awaited with waitFor on a
 * condition.
 */
package com.landafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.landafen.Activities.GroupDetailActivity;
import com.landafen.Activities.GroupsListActivity;
import com.landafen.Activities.MainActivity;
import com.landafen.Activities.SplashActivity;
import com.landafen.Common.Constants;
import com.landafen.Common.PrefManager;
import com.landafen.Models.CategoryStruct;
import com.landafen.Models.GroupStruct;

import io.realm.Realm;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends AppTestCase {

    @Test
    public void launcherShowsSplashThenWelcomeAndSyncsActiveGroups() throws Exception {
        // Seeds one category and two groups, one active and one pending; only the active one is
        // expected in Realm after the load.
        long catId = addCategory("Sports", 4);
        addGroup("Football", "https://chat.whatsapp.com/AbC", catId, true);
        addGroup("Pending", "https://chat.whatsapp.com/Pnd", catId, false);

        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashLL).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.welcomeLL).getVisibility());

        // Advancing the looper six seconds runs the delayed switch from the splash to the welcome
        // panel.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.splashLL).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcomeLL).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startAsUserLL).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addGroupLL).getVisibility());

        // app.isCallSuccess turns true when the load succeeds, so Realm is read only after that.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.isCallSuccess;
            }
        });
        Realm realm = Realm.getDefaultInstance();
        CategoryStruct category = realm.where(CategoryStruct.class).findFirst();
        assertEquals("Sports", category.getCatNameStr());
        assertEquals(4, category.getIconIndex());
        assertEquals(1, realm.where(GroupStruct.class).count());
        assertEquals("Football", realm.where(GroupStruct.class).findFirst().getGroupNameStr());

        // A success object that holds no data must leave the stored category in place.
        app.parseResponse("{\"success\":{}}");
        assertEquals(1, realm.where(CategoryStruct.class).count());
    }

    @Test
    public void firstResumeStoresTheTokenAndLaterResumeSavesIt() throws Exception {
        // The first resume only keeps the token in preferences, and nothing is sent to the server
        // yet.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        final String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, PrefManager.getMyStringPref(app, Constants.DEVICE_ID_PREF));
        assertTrue(server.deviceTokens.isEmpty());

        // A later resume sends the token; once IS_TOKEN is true in the app's preferences, the
        // server holds "2" against that token.
        controller.pause().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getSharedPreferences("com.landafen.prefs", Context.MODE_PRIVATE).getBoolean("IS_TOKEN", false);
            }
        });
        assertEquals("2", server.deviceTokens.get(token));
    }

    @Test
    public void notificationSyncsThenRoutesByType() throws Exception {
        long catId = addCategory("Sports", 4);
        long active = addGroup("Football", "https://chat.whatsapp.com/AbC", catId, true);
        long pending = addGroup("Pending", "https://chat.whatsapp.com/Pnd", catId, false);

        // Type "2" with an active group opens its detail screen with the id, and the launch also
        // loads the data first, seen in the one stored category.
        Intent opened = nextStarted(launch("2", active));
        assertEquals(GroupDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(active, opened.getLongExtra("id", 0));
        assertEquals(1, Realm.getDefaultInstance().where(CategoryStruct.class).count());

        // The same type for a pending group opens the groups list instead, still passing the id.
        opened = nextStarted(launch("2", pending));
        assertEquals(GroupsListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(pending, opened.getLongExtra("id", 0));

        // Type "1" opens MainActivity whatever the id.
        opened = nextStarted(launch("1", 0));
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * Builds the splash as a notification tap would start it, with the given type and id and
     * status 1.
     */
    private SplashActivity launch(String type, long id) {
        Intent intent = new Intent(app, SplashActivity.class).putExtra("type", type).putExtra("id", id).putExtra("status", 1);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }
}
