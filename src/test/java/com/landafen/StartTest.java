package com.landafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.landafen.Activities.SplashActivity;
import com.landafen.Models.CategoryStruct;
import com.landafen.Models.GroupStruct;

import io.realm.Realm;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends AppTestCase {

    @Test
    public void launcherShowsSplashThenWelcomeAndSyncs() throws Exception {
        long catId = addCategory("Sports", 4);
        addGroup("Football", "https://chat.whatsapp.com/AbC", catId, true);
        addGroup("Pending", "https://chat.whatsapp.com/Pnd", catId, false);

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashLL).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.welcomeLL).getVisibility());

        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.splashLL).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcomeLL).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startAsUserLL).getVisibility());

        waitFor(() -> app.isCallSuccess);
        Realm realm = Realm.getDefaultInstance();
        assertEquals("Sports", realm.where(CategoryStruct.class).findFirst().getCatNameStr());
        assertEquals(1, realm.where(GroupStruct.class).count());
        assertEquals("Football", realm.where(GroupStruct.class).findFirst().getGroupNameStr());
    }
}
