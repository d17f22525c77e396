/*
 * Drives the browsing flows through real activities under Robolectric against the stub server.
 * Data is added on the server, synced into Realm by the app's start sync, and each screen is then
 * built from the intent the previous step started. The tests check the counts, order and search
 * filtering of the category and group lists, drawer navigation, Back, the group detail actions,
 * and that screens close the Realm instances they open. One test holds the server object's lock to
 * stall a groups call, then checks that the late answer leaves the fragment shown after the list
 * alone.
 */
package com.landafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.landafen.Activities.GroupDetailActivity;
import com.landafen.Activities.GroupsListActivity;
import com.landafen.Activities.MainActivity;
import com.landafen.Activities.SplashActivity;
import com.landafen.Adapters.GroupAdapter;
import com.landafen.Common.Constants;
import com.landafen.Common.PrefManager;
import com.landafen.Fragment.ContactUsFragment;
import com.landafen.Fragment.GroupCategoryFragment;
import com.landafen.Fragment.TermAndConditionsFragment;
import com.landafen.Models.GroupStruct;

import io.realm.Realm;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class BrowseTest extends AppTestCase {

    /**
     * The ids are kept so that later groups and the CatID extra checks can refer to these
     * categories.
     */
    private long sportsId, chessId;

    /** Two categories with three active groups, synced as the app does at its start. */
    private void syncData() throws Exception {
        // The second argument is the icon index; 4 and 7 are later looked up in
        // app.categoryIconList.
        sportsId = addCategory("Sports", 4);
        chessId = addCategory("Games", 7);
        addGroup("Football", "https://chat.whatsapp.com/Foot", sportsId, true);
        addGroup("Chess club", "https://chat.whatsapp.com/Chess", chessId, true);
        addGroup("Tennis", "https://chat.whatsapp.com/Tennis", sportsId, true);
        // This group is left unapproved, so it is missing from every count below: Sports shows 2
        // groups, not 3, and the all-groups row shows 3.
        addGroup("Pending", "https://chat.whatsapp.com/Pnd", sportsId, false);
        sync();
    }

    private static String itemText(RecyclerView recyclerView, int position, int textId) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only rows
        // on screen can be read.
        return ((TextView) recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
    }

    private MainActivity startAsUser(SplashActivity splash) throws Exception {
        // Clicking the welcome panel's user entry must start MainActivity, and that started intent
        // is what builds the screen.
        splash.findViewById(R.id.startAsUserLL).performClick();
        Intent intent = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return main;
    }

    /** Lets the drawer's slide run: it moves on with each frame drawn. */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Drawing needs a canvas as big as the window, which setup has already laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Forty rounds of 20 ms move the clock 800 ms in all, with the window drawn after each
        // round.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
    }

    @Test
    public void mainScreenListsCategoriesNewestFirstThenFetchesNewerGroups() throws Exception {
        syncData();
        SplashActivity splash = welcome();
        // This group is added after the start sync, so it is not yet in Realm when the main screen
        // opens.
        final long newer = addGroup("Basketball", "https://chat.whatsapp.com/Basket", sportsId, true);
        MainActivity main = startAsUser(splash);

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerFL) instanceof GroupCategoryFragment);
        RecyclerView recyclerView = main.findViewById(R.id.recyclerView);
        assertEquals(3, recyclerView.getAdapter().getItemCount());
        // The list is newest first: the all-groups row comes first with the 3 synced approved
        // groups, so Basketball is not counted. Games, added after Sports, comes before it.
        assertEquals("View ALL Groups (3)", itemText(recyclerView, 0, R.id.catTitleTV));
        assertEquals("Games (1)", itemText(recyclerView, 1, R.id.catTitleTV));
        assertEquals("Sports (2)", itemText(recyclerView, 2, R.id.catTitleTV));
        ImageView icon = recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.catIconIV);
        // Games was added with icon index 7, so its row shows categoryIconList entry 7.
        assertEquals(app.categoryIconList.get(7).intValue(), iconOf(icon));

        // The group added after the sync shows up in Realm, so the main screen fetched groups
        // newer than the synced ones.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Realm.getDefaultInstance().where(GroupStruct.class).equalTo("id", newer).count() == 1;
            }
        });
        // The main screen registers the Firebase token on the server.
        assertTrue(server.deviceTokens.containsKey(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken()));
    }

    @Test
    public void categorySearchNarrowsTheRows() throws Exception {
        syncData();
        SplashActivity splash = welcome();
        // The count is taken before the main screen opens, so the final check shows the category
        // list gave back every Realm instance it opened.
        int open = openRealms();
        MainActivity main = startAsUser(splash);
        RecyclerView recyclerView = main.findViewById(R.id.recyclerView);
        SearchView searchView = main.findViewById(R.id.searchView);
        // Matching ignores case: "gam" finds Games, "Tra" finds nothing, and "" brings back all
        // three rows, the all-groups row included. The later queries are checked without idling,
        // so filtering takes effect at once.
        searchView.setQuery("gam", false);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        assertEquals("Games (1)", itemText(recyclerView, 0, R.id.catTitleTV));
        searchView.setQuery("Tra", false);
        assertEquals(0, recyclerView.getAdapter().getItemCount());
        searchView.setQuery("", false);
        assertEquals(3, recyclerView.getAdapter().getItemCount());

        ExpandableListView menu = main.findViewById(R.id.drawerELV);
        // Position 1 is Contact Us, which replaces the category list.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(open, openRealms());
    }

    private static int openRealms() {
        // Counts the instances of the default configuration that are open on this thread.
        return Realm.getLocalInstanceCount(Realm.getDefaultConfiguration());
    }

    @Test
    public void drawerEntriesShowTheirFragments() throws Exception {
        MainActivity main = startAsUser(welcome());
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        ExpandableListView menu = main.findViewById(R.id.drawerELV);
        // The drawer's three headers are groups with no children.
        assertEquals(3, menu.getExpandableListAdapter().getGroupCount());

        main.findViewById(R.id.menuLL).performClick();
        frames(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // performItemClick on a header row reaches the activity's group-click listener, which
        // swaps the fragment and closes the drawer.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        frames(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerFL) instanceof ContactUsFragment);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        menu.performItemClick(menu.getChildAt(2), 2, 2);
        frames(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerFL) instanceof TermAndConditionsFragment);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        frames(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerFL) instanceof GroupCategoryFragment);

        main.findViewById(R.id.menuLL).performClick();
        frames(main);
        // The first Back only closes the open drawer; the second finishes the activity.
        main.onBackPressed();
        frames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavingTheListWhileItsGroupsAreFetchedDropsTheirAnswer() throws Exception {
        // The list's Realm reference is the only one, as when the system brings the main screen back.
        PrefManager.setMyStringPref(app, Constants.DEVICE_ID_PREF, "device-token");
        // held tells the test that the holder owns the server's lock, and release lets the holder
        // give the lock up.
        final CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        // Holds the server from the moment the device token is saved, so the groups call waits.
        Thread holder = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (server) {
                    try {
                        while (server.deviceTokens.isEmpty()) {
                            // wait gives up the lock for up to 1 ms at a time, so the token call
                            // can still record its token. Once a token is present, the lock is
                            // kept until release.
                            server.wait(1);
                        }
                        held.countDown();
                        release.await();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
        holder.start();
        // No sync and no intent, so the category list is the only screen using Realm, and its
        // groups call is now stalled behind the held lock.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GroupCategoryFragment list = (GroupCategoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.containerFL);
        assertTrue(held.await(5, TimeUnit.SECONDS));
        // IS_TOKEN is read from the same preferences file as PrefManager uses, so the token answer
        // has been handled before the fragment swap.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getSharedPreferences("com.landafen.prefs", 0).getBoolean("IS_TOKEN", false);
            }
        });

        ExpandableListView menu = main.findViewById(R.id.drawerELV);
        // The list is replaced by Contact Us while its groups call is still waiting.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        release.countDown();
        holder.join();
        // The groups answer is posted once the client's threads end; it then comes after the swap.
        ExecutorService calls = list.client.getThreadPool();
        // Once every client thread has ended, the groups answer is waiting on the main looper;
        // idling then runs it after the swap.
        calls.shutdown();
        assertTrue(calls.awaitTermination(5, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The late answer neither brings the list back nor stops the activity.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerFL) instanceof ContactUsFragment);
    }

    @Test
    public void categoryTapOpensItsGroupsNewestFirstAndSearchFilters() throws Exception {
        syncData();
        MainActivity main = startAsUser(welcome());
        RecyclerView categories = main.findViewById(R.id.recyclerView);
        // Row 2 is Sports, after the all-groups row and Games.
        categories.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent intent = nextStarted(main);
        assertEquals(GroupsListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(sportsId, intent.getLongExtra("CatID", 0));

        int open = openRealms();
        ActivityController<GroupsListActivity> controller = Robolectric.buildActivity(GroupsListActivity.class, intent).setup();
        GroupsListActivity list = controller.get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("Sports", ((TextView) list.findViewById(R.id.catNameTV)).getText().toString());
        RecyclerView groups = list.findViewById(R.id.recyclerView);
        assertEquals(2, groups.getAdapter().getItemCount());
        // Tennis was added after Football, so it is listed first.
        assertEquals("Tennis", itemText(groups, 0, R.id.groupNameIV));
        assertEquals("Football", itemText(groups, 1, R.id.groupNameIV));

        SearchView searchView = list.findViewById(R.id.searchView);
        // The upper-case "FOOT" still finds Football, so group search also ignores case.
        searchView.setQuery("FOOT", false);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        groups = list.findViewById(R.id.recyclerView);
        assertEquals(1, groups.getAdapter().getItemCount());
        assertEquals("Football", itemText(groups, 0, R.id.groupNameIV));
        searchView.setQuery("", false);
        assertEquals(2, groups.getAdapter().getItemCount());
        // Destroying the list screen brings the open Realm count back to its earlier value, so the
        // screen closes what it opened.
        controller.destroy();
        assertEquals(open, openRealms());

        // Row 0 opens the list with every approved group under the "View ALL Groups" title:
        // Football, Tennis and Chess club.
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        intent = nextStarted(main);
        list = Robolectric.buildActivity(GroupsListActivity.class, intent).setup().get();
        assertEquals("View ALL Groups", ((TextView) list.findViewById(R.id.catNameTV)).getText().toString());
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void groupDetailJoinsSharesInvitesAndRates() throws Exception {
        syncData();
        Intent intent = new Intent(app, GroupsListActivity.class).putExtra("CatID", sportsId);
        // Built straight from a CatID intent, without going through the main screen.
        GroupsListActivity list = Robolectric.buildActivity(GroupsListActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView groups = list.findViewById(R.id.recyclerView);
        ((GroupAdapter.MyViewHolder) groups.findViewHolderForAdapterPosition(1)).joinBT.performClick();
        // The join button on row 1, Football, opens the group's detail.
        intent = nextStarted(list);
        assertEquals(GroupDetailActivity.class.getName(), intent.getComponent().getClassName());

        final GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
        assertEquals("Football", ((TextView) detail.findViewById(R.id.groupNameTV)).getText().toString());
        assertEquals("Sports", ((TextView) detail.findViewById(R.id.catNameTV)).getText().toString());
        final ImageView icon = detail.findViewById(R.id.groupIconIV);
        // addGroup sends "2" as detail, so the group's icon is categoryIconList entry 2, not the
        // category's 4. The image is set later, so the test waits for it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon.getDrawable() != null
                        && iconOf(icon) == app.categoryIconList.get(2);
            }
        });

        detail.findViewById(R.id.joinLL).performClick();
        // Join is offered through a chooser around a VIEW intent for the group's link.
        Intent join = chosen(nextStarted(detail));
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals(Uri.parse("https://chat.whatsapp.com/Foot"), join.getData());

        detail.findViewById(R.id.shareLL).performClick();
        // Share puts the group name in the subject and the link in the text.
        Intent share = chosen(nextStarted(detail));
        assertEquals("Football", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://chat.whatsapp.com/Foot", share.getStringExtra(Intent.EXTRA_TEXT));

        detail.findViewById(R.id.inviteFriendLL).performClick();
        Intent invite = chosen(nextStarted(detail));
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.landafen"));

        detail.findViewById(R.id.rateUsLL).performClick();
        // Rate Us starts the market intent directly, without a chooser.
        assertEquals(Uri.parse("market://details?id=com.landafen"), nextStarted(detail).getData());

        detail.findViewById(R.id.backLL).performClick();
        assertTrue(detail.isFinishing());
    }
}
