/*
 * Runs every test twice, once on ProductDetails over the products node and once on ServiceDetails
 * over services; the parameter names each run by its node. Each run seeds the signed-in user's
 * profile and one approved record a with two image URLs. It also points the mail outbox property
 * at a fresh temporary folder so that sent mails can be counted and read. The helpers choose and
 * answer drive the Select Action dialog and read what the started message screen shows.
 */
package tech.galvedex.supamamasug.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import tech.galvedex.supamamasug.AppTest;
import tech.galvedex.supamamasug.R;
import tech.galvedex.supamamasug.Utils;
import tech.galvedex.supamamasug.fragments.products.details.ProductDetails;
import tech.galvedex.supamamasug.fragments.services.details.ServiceDetails;
import tech.galvedex.supamamasug.send_emails.DisplayMessageActivity;

/** One product or service, and calling, texting or ordering from its owner. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DetailScreensTest extends AppTest {
    /**
     * Matches the mPhone that AppTest.item stores, so the dial and SMS URIs can be predicted.
     */
    private static final String PHONE = "+256700111222";

    @Rule
    public TemporaryFolder outbox = new TemporaryFolder();

    private final Class<? extends AppCompatActivity> screen;
    private final String node;
    /**
     * The line the mail must contain to name the item; it differs between products and services,
     * for example Service Name: Romper.
     */
    private final String itemLine;

    public DetailScreensTest(Class<? extends AppCompatActivity> screen, String node, String itemLine) {
        this.screen = screen;
        this.node = node;
        this.itemLine = itemLine;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static Collection<Object[]> screens() {
        // Each row fills the constructor's screen, node and itemLine in that order.
        return Arrays.asList(new Object[][]{
                {ProductDetails.class, Utils.PRODUCTS_DB, "Product Name: Romper"},
                {ServiceDetails.class, Utils.SERVICES_DB, "Service Name: Romper"}});
    }

    @Before
    public void seed() {
        put(Utils.USERS_DB + "/u1", "name", "Ann Namuli", "email", ANN, "phone", "+256700000001");
        item(node + "/a", "Romper", "Grace Nakato", "clothes", 1, "file:a.png", "file:b.png");
        // A new folder per test, so a mail left by one test is never counted by another.
        System.setProperty("sendgrid.outbox", outbox.getRoot().getPath());
    }

    @Test
    public void showsTheItemWithAPagerPagePerImage() {
        AppCompatActivity activity = open(screen, "key", "a", "name", "Romper");
        assertEquals("Romper", activity.getSupportActionBar().getTitle());
        assertEquals("Romper", text(activity, R.id.title));
        assertEquals("Grace Nakato", text(activity, R.id.venue));
        assertEquals("5000", text(activity, R.id.fee));
        assertEquals("2026.12.01 at 10:00", text(activity, R.id.time));
        assertEquals("Romper desc", text(activity, R.id.details));
        // Two pages, because the seeded record has two image URLs.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void closingTheScreenStopsTheCarouselsTimer() throws Exception {
        // Threads alive before the start are excluded, so only timers created by the screen are
        // counted; Timer- is the default name of java.util.Timer threads.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<? extends AppCompatActivity> controller = start(screen, "key", "a", "name", "Romper");
        List<Thread> timers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        assertEquals(1, timers.size());

        controller.destroy();
        // Waits up to two seconds for the timer thread to end after destroy rather than checking
        // at once.
        timers.get(0).join(2000);
        assertFalse(timers.get(0).isAlive());
    }

    @Test
    public void anUnknownKeyShowsRecordNotFound() {
        AppCompatActivity activity = open(screen, "key", "nothing", "name", "Gone");
        assertEquals("Record not found", ShadowToast.getTextOfLatestToast());
        // The pager still gets an adapter, with zero pages.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void callOpensADialerWhereThereIsOneAndTextMessageOpensSms() {
        AppCompatActivity activity = open(screen, "key", "a", "name", "Romper");
        // With no app registered for the dial intent, choosing Call must start nothing.
        choose(activity, "Call");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once a handler is registered, the same choice must start a dial intent carrying the
        // owner's number.
        install(activity, "dialer", new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + PHONE)));
        choose(activity, "Call");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + PHONE, dial.getDataString());

        choose(activity, "Text Message");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The SMS handler is registered with the default category, the one implicit activity
        // intents are matched against.
        install(activity, "messages", new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + PHONE))
                .addCategory(Intent.CATEGORY_DEFAULT));
        choose(activity, "Text Message");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:" + PHONE, sms.getDataString());
    }

    @Test
    public void placeOrderMailsTheOwnerAndShowsTheServicesAnswer() throws Exception {
        AppCompatActivity activity = open(screen, "key", "a", "name", "Romper");
        choose(activity, "Place Order");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is still showing right after the click, which shows that the mail
        // goes out on another thread; settle then lets that work finish.
        assertTrue("the order is sent off the main thread", progress.isShowing());
        settle();

        assertFalse(progress.isShowing());
        File[] mails = outbox.getRoot().listFiles();
        assertEquals(1, mails.length);
        String mail = new String(Files.readAllBytes(mails[0].toPath()), StandardCharsets.UTF_8);
        // The recipient comes from the record's email, which AppTest.item builds from the owner's
        // first name. The client email and phone come from the signed-in user's profile.
        assertTrue(mail, mail.startsWith("To: grace@example.com\n"));
        assertTrue(mail, mail.contains("Client Email: " + ANN + "\n"));
        assertTrue(mail, mail.contains(itemLine + "\n"));
        assertTrue(mail, mail.contains("Phone Number: +256700000001\n"));
        // The service's JSON answer reaches the screen through DisplayMessageActivity's message
        // extra.
        assertEquals("{\"message\":\"success\"}", answer(activity));
    }

    @Test
    public void anOwnerWithNoEmailGetsTheServicesErrorAndNoMail() throws Exception {
        // Writing null removes the email key from the seeded record before the screen loads it.
        FirebaseDatabase.getInstance().getReference(node + "/a/email").setValue(null);
        AppCompatActivity activity = open(screen, "key", "a", "name", "Romper");
        choose(activity, "Place Order");
        settle();

        assertEquals(0, outbox.getRoot().listFiles().length);
        assertEquals("{\"message\":\"error\",\"errors\":[\"Missing destination email\"]}", answer(activity));
    }

    @Test
    public void placeOrderWithNoNetworkSendsNothing() {
        AppCompatActivity activity = open(screen, "key", "a", "name", "Romper");
        // With no active network, the order stops at a toast: no mail file is written and no
        // screen is started.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        choose(activity, "Place Order");

        assertEquals("Internet connection error", ShadowToast.getTextOfLatestToast());
        assertEquals(0, outbox.getRoot().listFiles().length);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Makes an app of this name that handles the intent known to the device. */
    private static void install(AppCompatActivity activity, String app, Intent intent) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example." + app;
        handler.activityInfo.name = "com.example." + app + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    /** Picks the action in the "Select Action" list that the screen's button opens. */
    private static void choose(AppCompatActivity activity, String action) {
        activity.findViewById(R.id.submit).performClick();
        // The submit button must open an alert titled Select Action; otherwise the assert fails
        // here, before any item is clicked.
        assertEquals("Select Action", dialogText(androidx.appcompat.R.id.alertTitle).getText().toString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's items are taken to be in this order, so Place Order, for example, is item
        // 2.
        int which = Arrays.asList("Call", "Text Message", "Place Order").indexOf(action);
        dialog.getListView().performItemClick(null, which, which);
    }

    /** What DisplayMessageActivity, started by the order, shows. */
    private static String answer(AppCompatActivity activity) {
        // Consumes the next started activity, so call it once per order. It then builds the
        // message screen from that intent to read its text.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayMessageActivity.class.getName(), shown.getComponent().getClassName());
        return text(Robolectric.buildActivity(DisplayMessageActivity.class, shown).setup().get(), R.id.message);
    }
}
