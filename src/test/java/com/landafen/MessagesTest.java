/*
 * Covers three outward paths of the app: a pushed message turned into a notification, the Contact
 * Us and Terms pages opened from the drawer menu of MainActivity, and mailing an uncaught
 * exception. Results are read through Robolectric's shadows of the notification manager, the
 * started intents and the fragment container.
 */
package com.landafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landafen.Activities.MainActivity;
import com.landafen.Activities.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class MessagesTest extends AppTestCase {

    @Test
    public void pushMessageBecomesANotificationThatOpensTheSplash() {
        // The message extra is a JSON object: its id 7 becomes the notification id, and its title,
        // body, type and status reach the notification and the intent it opens.
        Intent message = new Intent(app, FirebaseMessagingServices.class).putExtra("from", "sender")
                .putExtra("message", "{\"id\":7,\"title\":\"New group\",\"body\":\"Football joined\",\"type\":\"2\",\"status\":1}");
        Robolectric.buildService(FirebaseMessagingServices.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("New group", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Football joined", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The tap intent opens SplashActivity with type as the string "2", id as a long and status
        // as an int.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("2", opens.getStringExtra("type"));
        assertEquals(7, opens.getLongExtra("id", 0));
        assertEquals(1, opens.getIntExtra("status", 0));

        // Carries no message extra; this call only checks that handling such a command does not
        // throw.
        Intent withoutMessage = new Intent(app, FirebaseMessagingServices.class).putExtra("from", "sender").putExtra("text", "Hello");
        Robolectric.buildService(FirebaseMessagingServices.class, withoutMessage).create().startCommand(0, 2);
    }

    @Test
    public void contactUsSendsTheMessageByMailAndTermsShowTheirText() throws Exception {
        MainActivity main;
        ExpandableListView menu;
        // The server answers once Contact Us has replaced the categories: their calls answer late.
        synchronized (server) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            menu = main.findViewById(R.id.drawerELV);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Drawer item 1 opens Contact Us, and the 100 ms idle lets its fragment transaction
            // run.
            menu.performItemClick(menu.getChildAt(1), 1, 1);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        EditText messageET = main.findViewById(R.id.messageET);
        // An empty message is refused with an error on the field, and nothing is started.
        main.findViewById(R.id.sendBT).performClick();
        assertEquals("Please enter your message.", messageET.getError().toString());
        messageET.setText("Please add a music category");
        main.findViewById(R.id.sendBT).performClick();
        // The started intent is passed through chosen() before its action and extras are read.
        Intent mail = chosen(nextStarted(main));
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Please add a music category", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Item 2 shows the terms in a ScrollView whose first child is the TextView holding the
        // text.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ScrollView termsView = (ScrollView) main.getSupportFragmentManager().findFragmentById(R.id.containerFL).getView();
        TextView terms = (TextView) termsView.getChildAt(0);
        assertTrue(terms.getText().toString().startsWith("Terms and Conditions"));
    }

    @Test
    public void uncaughtExceptionIsOfferedByMail() {
        // Calls the installed default handler directly, as a crash would, and expects a mail whose
        // text holds the printed stack trace with the exception's class and message.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("broken sync"));

        Intent mail = chosen(shadowOf(app).getNextStartedActivity());
        assertArrayEquals(new String[]{"crash-reports@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Auto Crash Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: broken sync"));
    }
}
