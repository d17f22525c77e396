/*
 * Drives the category form through Robolectric by building AddCategoryActivity, clicking its
 * views, and checking view visibility, dialog texts and the CategoryStruct rows in the default
 * Realm. The icon picker is checked twice: once inside the form, and once with GroupIconAdapter
 * fitted to the RecyclerView by hand. The helper stored() finds a row by name, so each save can be
 * checked right after the success dialog and again after sync().
 */
package com.landafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.landafen.Activities.AddCategoryActivity;
import com.landafen.Adapters.GroupIconAdapter;
import com.landafen.Common.AppManager;
import com.landafen.Common.OnIndexCallBack;
import com.landafen.Models.CategoryStruct;

import io.realm.Realm;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class CategoryFormTest extends AppTestCase {

    /**
     * Walks every stored category and returns the first whose name equals the given one, or null
     * when none matches.
     */
    private static CategoryStruct stored(String name) {
        for (CategoryStruct category : Realm.getDefaultInstance().where(CategoryStruct.class).findAll()) {
            if (category.getCatNameStr().equals(name)) {
                return category;
            }
        }
        return null;
    }

    @Test
    public void addsACategoryWithAPickedIcon() throws Exception {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before the test touches them.
        AddCategoryActivity form = Robolectric.buildActivity(AddCategoryActivity.class).setup().get();
        View list = form.findViewById(R.id.listViewLL);
        View scrollView = form.findViewById(R.id.scrollView);
        // The icon list starts hidden, and tapping addIV swaps it in place of the scroll view.
        assertEquals(View.GONE, list.getVisibility());

        form.findViewById(R.id.addIV).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, scrollView.getVisibility());
        // Idling the main looper for 100 ms lets the RecyclerView lay out its rows, because
        // findViewHolderForAdapterPosition gives no holder for a position that has not been bound
        // yet.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView icons = form.findViewById(R.id.recyclerView);
        assertEquals(app.categoryIconList.size(), icons.getAdapter().getItemCount());
        // Tapping position 5 must close the list, show the form again and put
        // app.categoryIconList.get(5) on coverIV; the row later keeps the index 5, not the
        // drawable value.
        icons.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, scrollView.getVisibility());
        assertEquals(app.categoryIconList.get(5).intValue(), iconOf((ImageView) form.findViewById(R.id.coverIV)));

        // Saving with an empty name must stop at this validation dialog.
        form.findViewById(R.id.addCatLL).performClick();
        assertEquals("Please enter name of your category", dialogMessage());

        ((EditText) form.findViewById(R.id.catNameET)).setText("Music");
        form.findViewById(R.id.addCatLL).performClick();
        // The test waits for the success dialog instead of asserting at once, and only then reads
        // the stored row.
        waitForDialog("Congratulation category added successfully");
        // The icon index must be 5 both before and after sync(), so the round trip must not reset
        // it.
        assertEquals(5, stored("Music").getIconIndex());
        sync();
        assertEquals(5, stored("Music").getIconIndex());
    }

    @Test
    public void editsTheCategoryThatTheCallerSet() throws Exception {
        // Seeds one category with icon index 4 and hands its Realm object to app.categoryStruct;
        // the form opened with a POSITION extra then fills its fields from it.
        addCategory("Sports", 4);
        sync();
        app.categoryStruct = stored("Sports");
        Intent intent = new Intent(app, AddCategoryActivity.class).putExtra("POSITION", 0);
        AddCategoryActivity form = Robolectric.buildActivity(AddCategoryActivity.class, intent).setup().get();
        EditText name = form.findViewById(R.id.catNameET);
        assertEquals("Sports", name.getText().toString());
        assertEquals(app.categoryIconList.get(4).intValue(), iconOf((ImageView) form.findViewById(R.id.coverIV)));

        // Renaming and saving must change that same row: the icon index 4 carries over, and the
        // final count of 1 shows no second category was added.
        name.setText("Football");
        form.findViewById(R.id.addCatLL).performClick();
        waitForDialog("Congratulation category added successfully");
        assertEquals(4, stored("Football").getIconIndex());
        sync();
        assertNotNull(stored("Football"));
        assertEquals(1, Realm.getDefaultInstance().where(CategoryStruct.class).count());
    }

    /**
     * Checks GroupIconAdapter on its own, with a fresh layout manager and an adapter whose
     * callback records the tapped index.
     */
    @Test
    public void groupIconPickerShowsTheIconsAndReportsATap() {
        AddCategoryActivity activity = Robolectric.buildActivity(AddCategoryActivity.class).setup().get();
        // A one-element array lets the anonymous callback change a value the test reads
        // afterwards, and -1 means no tap has been reported.
        final int[] picked = {-1};
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        // The list container is made visible because a GONE parent gets no layout pass, and then
        // no row holders exist.
        activity.findViewById(R.id.listViewLL).setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new GroupIconAdapter(activity, new AppManager(activity), new OnIndexCallBack() {
            @Override
            public void onIndexFetched(int index) {
                picked[0] = index;
            }
        }));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertEquals(app.categoryIconList.size(), recyclerView.getAdapter().getItemCount());
        // Position 3 must show categoryIconList.get(3), and tapping its image must report 3
        // through onIndexFetched.
        GroupIconAdapter.MyViewHolder holder = (GroupIconAdapter.MyViewHolder) recyclerView.findViewHolderForAdapterPosition(3);
        assertEquals(app.categoryIconList.get(3).intValue(), iconOf(holder.groupIconIV));
        holder.groupIconIV.performClick();
        assertEquals(3, picked[0]);
    }
}
