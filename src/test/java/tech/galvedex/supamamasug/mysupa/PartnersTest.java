/*
 * Drives the partner-request screens against the in-process database, starting from three seeded
 * users whose email ANN belongs to u1. SelectFriend must list the other two users and turn a
 * confirmed dialog into exactly one stored Partner record, and a cancelled dialog must store
 * nothing. RequestsSent and RequestsRecieved must each pick the one matching request out of three
 * shared ones that requests() writes. One test destroys each screen before writing new data and
 * expects its list count not to move. The last test builds MyDouiloAdapter over a bare activity
 * and reads back the letters its tiles draw.
 */
package tech.galvedex.supamamasug.mysupa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tech.galvedex.supamamasug.AppTest;
import tech.galvedex.supamamasug.R;
import tech.galvedex.supamamasug.Utils;

/** Asking someone to be a partner, and the requests sent and received. */
public class PartnersTest extends AppTest {

    @Before
    public void seed() {
        put(Utils.USERS_DB + "/u1", "name", "Ann Namuli", "email", ANN, "phone", "+256700000001", "gender", "Female");
        put(Utils.USERS_DB + "/u2", "name", "Grace Nakato", "email", "grace@example.com", "phone", "+256700000002",
                "gender", "Female", "image_url", "file:grace.png");
        put(Utils.USERS_DB + "/u3", "name", "Joe Okello", "email", "joe@example.com", "phone", "+256700000003",
                "gender", "Male", "image_url", "file:joe.png");
    }

    @Test
    public void selectFriendListsTheOthersAndConfirmStoresARequest() {
        SelectFriend screen = open(SelectFriend.class);
        RecyclerView list = screen.findViewById(R.id.fragment_demo_recycler_view);
        // u1, who carries ANN, is absent, leaving only u2 and u3, with titles from their names and
        // sub-titles from their genders.
        assertEquals(Arrays.asList("Grace Nakato", "Joe Okello"), column(list, R.id.title));
        assertEquals(Arrays.asList("Female", "Male"), column(list, R.id.sub_title));

        // Child 1 is Joe Okello's row, so every requester field checked below must be Joe's and
        // user_email must be Ann's.
        list.getChildAt(1).performClick();
        assertEquals("Request partner", dialogText(androidx.appcompat.R.id.alertTitle).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        DataSnapshot requests = read(Utils.PARTNERS_DB);
        List<Partner> stored = new ArrayList<>();
        for (DataSnapshot request : requests.getChildren()) {
            stored.add(request.getValue(Partner.class));
        }
        assertEquals(1, stored.size());
        Partner request = stored.get(0);
        assertEquals(ANN, request.getUser_email());
        assertEquals("Joe Okello", request.getRequester_name());
        assertEquals("joe@example.com", request.getRequester_email());
        assertEquals("+256700000003", request.getRequester_phone());
        assertEquals("Male", request.getRequester_gender());
        assertEquals("file:joe.png", request.getRequester_image());
        // A fresh request starts unaccepted.
        assertFalse(request.isRequest_accepted());
        // The stored date is also the failure message, so a mismatch shows what was written. A
        // value such as "2026.12.01 at 10:00" passes.
        assertTrue(request.getRequest_date(), request.getRequest_date().matches("\\d{4}\\.\\d\\d\\.\\d\\d at \\d\\d:\\d\\d"));
    }

    @Test
    public void cancelStoresNoRequest() {
        SelectFriend screen = open(SelectFriend.class);
        RecyclerView list = screen.findViewById(R.id.fragment_demo_recycler_view);
        column(list, R.id.title);
        list.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // exists() is false only when nothing at all sits under the partners path, so any write
        // there fails the test, not just a full request.
        assertFalse(read(Utils.PARTNERS_DB).exists());
    }

    @Test
    public void requestsSentListsTheUsersOwnRequests() {
        requests();
        RequestsSent screen = open(RequestsSent.class);
        // user_email is the asker, so the only request with user_email ANN is r1, whose
        // requester_name is Grace Nakato.
        assertEquals(Collections.singletonList("Grace Nakato"),
                column((RecyclerView) screen.findViewById(R.id.fragment_demo_recycler_view), R.id.title));
    }

    @Test
    public void requestsRecievedListsTheRequestsToTheUser() {
        requests();
        RequestsRecieved screen = open(RequestsRecieved.class);
        // Only r2 has requester_email ANN, and its requester_name is Ann's own, which gives the
        // single title "Ann Namuli".
        assertEquals(Collections.singletonList("Ann Namuli"),
                column((RecyclerView) screen.findViewById(R.id.fragment_demo_recycler_view), R.id.title));
    }

    @Test
    public void aClosedScreenHearsNoMoreChanges() {
        requests();
        List<Class<? extends Activity>> screens = Arrays.asList(SelectFriend.class, RequestsSent.class, RequestsRecieved.class);
        for (int i = 0; i < screens.size(); i++) {
            ActivityController<? extends Activity> controller = start(screens.get(i));
            RecyclerView list = controller.get().findViewById(R.id.fragment_demo_recycler_view);
            // The count is taken while the screen is live, before anything changes.
            int shown = list.getAdapter().getItemCount();

            controller.destroy();
            // A new user would add a row to SelectFriend, and the new request matches both the
            // sent and the received filters traced above, so a listener still attached would be
            // handed a longer list.
            put(Utils.USERS_DB + "/new" + i, "name", "Amy Akello", "email", "amy" + i + "@example.com");
            put(Utils.PARTNERS_DB + "/new" + i, "user_email", ANN, "requester_name", "Ann Namuli", "requester_email", ANN);
            idle();
            // The screen's class name is the failure message, so a failing screen is named.
            assertEquals(screens.get(i).getSimpleName(), shown, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void myDouiloAdapterShowsEachPartnersStateWithTheirInitial() {
        // A plain Activity is enough to host the adapter, with no app screen involved.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new MyDouiloAdapter(host, Arrays.asList(
                new Partner(ANN, "Grace Nakato", "grace@example.com", "+256700000002", "Female", "file:grace.png", true, "2026.12.01 at 10:00"),
                new Partner(ANN, "Joe Okello", "joe@example.com", "+256700000003", "Male", "file:joe.png", false, "2026.12.02 at 10:00"))));

        assertEquals(Arrays.asList("Grace Nakato", "Joe Okello"), column(list, R.id.name));
        assertEquals(Arrays.asList("Female", "Male"), column(list, R.id.details));
        // true maps to "Request accepted" and false to "Pending", both shown in the view with id
        // email.
        assertEquals(Arrays.asList("Request accepted", "Pending"), column(list, R.id.email));
        final List<String> drawn = new ArrayList<>();
        // Only drawText calls are recorded; the tile's fill still goes to the base Canvas.
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        for (int i = 0; i < list.getChildCount(); i++) {
            ((ImageView) list.getChildAt(i).findViewById(R.id.logo)).getDrawable().draw(canvas);
        }
        // One letter per tile, the first of each partner's name, in row order.
        assertEquals(Arrays.asList("G", "J"), drawn);
    }

    /** Ann asked Grace, Joe asked Ann, and Joe asked Grace. */
    private static void requests() {
        // user_email is the one who asked and the requester_* fields the one asked, matching the
        // record stored when Ann picked Joe in the first test.
        put(Utils.PARTNERS_DB + "/r1", "user_email", ANN, "requester_name", "Grace Nakato", "requester_email", "grace@example.com");
        put(Utils.PARTNERS_DB + "/r2", "user_email", "joe@example.com", "requester_name", "Ann Namuli", "requester_email", ANN);
        put(Utils.PARTNERS_DB + "/r3", "user_email", "joe@example.com", "requester_name", "Grace Nakato", "requester_email", "grace@example.com");
    }
}
