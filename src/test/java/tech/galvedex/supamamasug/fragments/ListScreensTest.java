/*
 * Runs each test on Products over the products node and on Services over services, each opened
 * with a category extra. Records are seeded with AppTest.item, before a screen opens or while it
 * is open. Rows are read through column, which lays the list out first. Searches go through the
 * toolbar's SearchView and then settle, since filtering runs off the main thread. The tests check
 * that only approved records of the category show, that changes arrive live, that search ignores
 * case across name, owner and category, and that a closed screen stops listening.
 */
package tech.galvedex.supamamasug.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import tech.galvedex.supamamasug.AppTest;
import tech.galvedex.supamamasug.R;
import tech.galvedex.supamamasug.Utils;
import tech.galvedex.supamamasug.fragments.products.details.ProductDetails;
import tech.galvedex.supamamasug.fragments.products.details.Products;
import tech.galvedex.supamamasug.fragments.services.details.ServiceDetails;
import tech.galvedex.supamamasug.fragments.services.details.Services;

/** A category's products or services, and their search. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ListScreensTest extends AppTest {
    private final Class<? extends AppCompatActivity> screen;
    private final String node;
    /**
     * The message shown in a dialog when the category has nothing approved.
     */
    private final String none;
    /**
     * The screen that a tapped row must start.
     */
    private final Class<?> details;

    public ListScreensTest(Class<? extends AppCompatActivity> screen, String node, String none, Class<?> details) {
        this.screen = screen;
        this.node = node;
        this.none = none;
        this.details = details;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {Products.class, Utils.PRODUCTS_DB, "No products found!", ProductDetails.class},
                {Services.class, Utils.SERVICES_DB, "No services found!", ServiceDetails.class}});
    }

    @Test
    public void listsTheApprovedItemsOfTheCategoryAndFollowsChanges() {
        item(node + "/a", "Romper", "Grace Nakato", "clothes", 1, "file:a.png");
        // Approved is 0, so this record stays hidden despite its category.
        item(node + "/b", "Booties", "Joan Auma", "clothes", 0, "file:b.png");
        // Approved but in another category, so hidden.
        item(node + "/c", "Flour", "Grace Nakato", "food", 1, "file:c.png");
        AppCompatActivity activity = open(screen, "category", "clothes");
        RecyclerView list = activity.findViewById(R.id.fragment_demo_recycler_view);

        assertEquals(Collections.singletonList("Romper"), column(list, R.id.name));
        // The price row shows the stored price behind a UGX prefix.
        assertEquals(Collections.singletonList("UGX5000"), column(list, R.id.email));
        assertEquals(Collections.singletonList("Romper desc"), column(list, R.id.details));

        item(node + "/d", "Dress", "Joan Auma", "clothes", 1, "file:d.png");
        // The new record arrives as a database event on the main looper, so idle must run before
        // reading; comparing sets leaves the row order open.
        idle();
        assertEquals(new HashSet<>(Arrays.asList("Romper", "Dress")), new HashSet<>(column(list, R.id.name)));
    }

    @Test
    public void searchMatchesNameOwnerOrCategoryInAnyCaseAndARowOpensWhatItShows() throws Exception {
        item(node + "/a", "Romper", "Grace Nakato", "clothes", 1, "file:a.png");
        item(node + "/b", "Dress", "Joan Auma", "clothes", 1, "file:b.png");
        AppCompatActivity activity = open(screen, "category", "clothes");
        RecyclerView list = activity.findViewById(R.id.fragment_demo_recycler_view);

        // AUM matches only the second record's owner, and rOMP only the first record's name, each
        // in a different case.
        search(activity, "AUM");
        assertEquals(Collections.singletonList("Dress"), column(list, R.id.name));
        search(activity, "rOMP");
        assertEquals(Collections.singletonList("Romper"), column(list, R.id.name));
        // cat CLO matches both records through the stored category, which AppTest.item builds as
        // Cat followed by the short category.
        search(activity, "cat CLO");
        assertEquals(2, column(list, R.id.name).size());

        search(activity, "dress");
        // With one row left, child 0 is the Dress row; its click must open the details screen with
        // that record's key and name.
        list.getChildAt(0).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(details.getName(), started.getComponent().getClassName());
        assertEquals("b", started.getStringExtra("key"));
        assertEquals("Dress", started.getStringExtra("name"));

        // An empty query restores the full list.
        search(activity, "");
        assertEquals(2, column(list, R.id.name).size());
    }

    @Test
    public void aChangeThatLeavesNothingApprovedEmptiesTheListAndAClosedScreenHearsNoMore() {
        item(node + "/a", "Romper", "Grace Nakato", "clothes", 1, "file:a.png");
        ActivityController<? extends AppCompatActivity> controller = start(screen, "category", "clothes");
        RecyclerView list = controller.get().findViewById(R.id.fragment_demo_recycler_view);
        assertEquals(Collections.singletonList("Romper"), column(list, R.id.name));

        // Overwriting a with approved 0 leaves the category with nothing approved.
        item(node + "/a", "Romper", "Grace Nakato", "clothes", 0, "file:a.png");
        idle();
        assertEquals(Collections.emptyList(), column(list, R.id.name));
        assertEquals(none, dialogText(android.R.id.message).getText().toString());

        // After destroy, new data must not reach the list, so its count stays at zero.
        controller.destroy();
        item(node + "/b", "Dress", "Joan Auma", "clothes", 1, "file:b.png");
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aCategoryWithNothingApprovedSaysSo() {
        item(node + "/a", "Romper", "Grace Nakato", "clothes", 0, "file:a.png");
        open(screen, "category", "clothes");
        assertEquals(none, dialogText(android.R.id.message).getText().toString());
    }

    private static void search(AppCompatActivity activity, String query) throws InterruptedException {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        settle();
    }
}
