/*
 * Exercises adding and editing groups in AddGroupActivity and the admin's accept, edit and delete
 * actions in GroupDetailActivity. Tests seed categories and groups through the shared helpers,
 * drive the screens by clicking views, and read results from alert dialogs and GroupStruct rows in
 * the default Realm. The field form holds whichever AddGroupActivity was built last, and fill()
 * always types into and submits that one; stored() looks a group up by id.
 */
package com.landafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.landafen.Activities.AddGroupActivity;
import com.landafen.Activities.GroupDetailActivity;
import com.landafen.Activities.SplashActivity;
import com.landafen.Models.GroupStruct;

import io.realm.Realm;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class GroupFormTest extends AppTestCase {

    /**
     * Full success text for a new group, which waits for approval; it is expected both for a
     * brand-new form and for an edit whose id matches no group.
     */
    private static final String ADDED = "Congratulation group added successfully. You have to wait for admin approval. Its will not take more than 24 hours.";

    /**
     * Reassigned inside each test, and it must be set before fill() is called.
     */
    private AddGroupActivity form;

    /**
     * Types both fields and taps the submit area, after which the form either shows an error
     * dialog or starts saving.
     */
    private void fill(String name, String link) {
        ((EditText) form.findViewById(R.id.groupNameET)).setText(name);
        ((EditText) form.findViewById(R.id.groupLinkET)).setText(link);
        form.findViewById(R.id.addGroupLL).performClick();
    }

    /**
     * Gives the group with that id, or null when none matches, which is how deletion is checked.
     */
    private static GroupStruct stored(long id) {
        return Realm.getDefaultInstance().where(GroupStruct.class).equalTo("id", id).findFirst();
    }

    @Test
    public void checksRunInTheirOrder() {
        form = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
        fill("", "");
        assertEquals("Please enter name of your group", dialogMessage());
        fill("Football", "");
        assertEquals("Please paste your group link.", dialogMessage());
        fill("Football", "https://example.com/AbC");
        assertEquals("Please paste valid group link.", dialogMessage());
        fill("Football", "https://chat.whatsapp.com/AbC");
        assertEquals("Please select group category.", dialogMessage());
    }

    @Test
    public void welcomePanelAddsAPendingGroup() throws Exception {
        addCategory("Sports", 4);
        long games = addCategory("Games", 7);
        // Reaches the form the way a user does, by tapping addGroupLL on the welcome panel and
        // building the activity from the intent that click started.
        SplashActivity splash = welcome();
        splash.findViewById(R.id.addGroupLL).performClick();
        form = Robolectric.buildActivity(AddGroupActivity.class, nextStarted(splash)).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        AppCompatSpinner categories = form.findViewById(R.id.categoriesSP);
        // Two categories give two spinner rows in insertion order, and before any choice
        // groupIconIV shows the icon of Sports, index 4.
        assertEquals(2, categories.getCount());
        assertEquals("Games", categories.getItemAtPosition(1));
        assertEquals(app.categoryIconList.get(4).intValue(), iconOf((ImageView) form.findViewById(R.id.groupIconIV)));
        // Choosing Games at position 1 puts its icon, index 7, on coverIV once the looper has run
        // the selection callback.
        categories.setSelection(1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(app.categoryIconList.get(7).intValue(), iconOf((ImageView) form.findViewById(R.id.coverIV)));

        fill("Chess club", "https://chat.whatsapp.com/Chess");
        waitForDialog(ADDED);
        GroupStruct group = Realm.getDefaultInstance().where(GroupStruct.class).findFirst();
        assertEquals("Chess club", group.getGroupNameStr());
        // A group added from the form is saved with status 0 and takes the chosen category's id
        // and icon index 7.
        assertEquals(0, group.getStatus());
        assertEquals(games, group.getCatId());
        assertEquals(7, group.getIconIndex());
        // Pressing the positive button of the success dialog closes the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(form.isFinishing());

        // A fresh form with the same link must be refused as already added.
        form = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
        fill("Again", "https://chat.whatsapp.com/Chess");
        waitForDialog("This group link already added");

        // Once server is cleared, the save reports that the category is not found, in a dialog
        // titled Failure.
        server.clear();
        fill("Lost", "https://chat.whatsapp.com/Lost");
        waitForDialog("Category not found.");
        assertEquals("Failure", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void editingAGroupUpdatesItHereAndOnTheServer() throws Exception {
        addCategory("Sports", 4);
        long games = addCategory("Games", 7);
        // Stores Chess as an active group under Games.
        final long id = addGroup("Chess", "https://chat.whatsapp.com/Chess", games, true);
        sync();

        // Here POSITION carries the group id as a long, and the form loads that group into its
        // fields.
        form = Robolectric.buildActivity(AddGroupActivity.class, new Intent(app, AddGroupActivity.class).putExtra("POSITION", id)).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("Chess", ((EditText) form.findViewById(R.id.groupNameET)).getText().toString());
        // Games sits at spinner position 1, and the icon index 2 checked here is also checked on
        // the saved row below, so editing must keep it.
        assertEquals(1, ((AppCompatSpinner) form.findViewById(R.id.categoriesSP)).getSelectedItemPosition());
        assertEquals(app.categoryIconList.get(2).intValue(), iconOf((ImageView) form.findViewById(R.id.groupIconIV)));

        // Changing the name and the link updates the row in place under the same id.
        fill("Chess club", "https://chat.whatsapp.com/Chess2");
        waitForDialog("Congratulation group updated successfully");
        assertEquals("Chess club", stored(id).getGroupNameStr());
        assertEquals("https://chat.whatsapp.com/Chess2", stored(id).getGroupLinkStr());
        assertEquals(2, stored(id).getIconIndex());
        sync();
        assertEquals("Chess club", stored(id).getGroupNameStr());

        // When no group has id 999, the form adds a new group, so the pending-approval message
        // appears instead of the update one.
        form = Robolectric.buildActivity(AddGroupActivity.class, new Intent(app, AddGroupActivity.class).putExtra("POSITION", 999L)).setup().get();
        fill("Go club", "https://chat.whatsapp.com/Go");
        waitForDialog(ADDED);
    }

    @Test
    public void adminApprovesEditsAndDeletes() throws Exception {
        // Saves Football as not active, then rewrites it locally with copyToRealmOrUpdate using a
        // GroupStruct whose status stays at its default.
        final long sports = addCategory("Sports", 4);
        final long id = addGroup("Football", "https://chat.whatsapp.com/Foot", sports, false);
        sync();
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                GroupStruct pending = new GroupStruct();
                pending.setId(id);
                pending.setCatId(sports);
                pending.setGroupNameStr("Football");
                pending.setGroupLinkStr("https://chat.whatsapp.com/Foot");
                realm.copyToRealmOrUpdate(pending);
            }
        });
        // With the admin extra set, the admin buttons are shown and the user ones are hidden.
        Intent intent = new Intent(app, GroupDetailActivity.class).putExtra("id", id).putExtra("admin", true);
        final GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.adminLL).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.userLL).getVisibility());

        // Accept asks for confirmation first; after it, the status becomes 1 and the accept button
        // turns INVISIBLE, which keeps its space in the layout.
        detail.findViewById(R.id.acceptLL).performClick();
        confirm();
        waitForDialog("Congratulation group successfully accepted");
        assertEquals(1, stored(id).getStatus());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.acceptLL).getVisibility());
        sync();
        // One row after sync() shows that accepting updated the group rather than adding another.
        assertEquals(1, Realm.getDefaultInstance().where(GroupStruct.class).count());

        // Edit starts AddGroupActivity with the same id under POSITION, read back as a long.
        detail.findViewById(R.id.editLL).performClick();
        Intent edit = nextStarted(detail);
        assertEquals(AddGroupActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getLongExtra("POSITION", 0));

        // Delete goes through the Confirm dialog too; the test waits for the screen to finish,
        // then checks the row is gone both locally and after sync().
        detail.findViewById(R.id.delLL).performClick();
        confirm();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertNull(stored(id));
        sync();
        assertNull(stored(id));
    }

    /**
     * Checks that the newest dialog is titled Confirm before pressing its positive button, so a
     * different dialog fails the test instead of being accepted.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
