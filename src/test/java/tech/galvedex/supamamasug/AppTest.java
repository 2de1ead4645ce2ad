package tech.galvedex.supamamasug;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What every test starts from, as the host would give it: an empty in-process database, Ann signed
 * in and Picasso's content provider installed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String ANN = "ann@example.com";

    @Before
    public void startApp() throws Exception {
        Field instance = FirebaseDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        System.setProperty("firebase.auth.email", ANN);
        Robolectric.setupContentProvider(PicassoProvider.class, "tech.galvedex.supamamasug.com.squareup.picasso");
    }

    /** Starts the screen from an Intent with these extras, as Android does, and lets its data arrive. */
    public static <T extends Activity> T open(Class<T> screen, String... extras) {
        return start(screen, extras).get();
    }

    /** As open, handing back the controller that can close the screen. */
    public static <T extends Activity> ActivityController<T> start(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Stores a record of the given keys and values at the path. */
    public static void put(String path, Object... keysAndValues) {
        Map<String, Object> record = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            record.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        FirebaseDatabase.getInstance().getReference(path).setValue(record);
    }

    /** A product or service record; the owner's email is made from the owner's first name. */
    public static void item(String path, String name, String owner, String category_sm, int approved, String... images) {
        put(path, "productName", name, "productPrice", "5000", "productDesc", name + " desc", "productOwner", owner,
                "category", "Cat " + category_sm, "category_sm", category_sm, "mApproved", approved,
                "createdAt", "2026.12.01 at 10:00", "mPhone", "+256700111222",
                "email", owner.split(" ")[0].toLowerCase() + "@example.com", "productImageUrl", Arrays.asList(images));
    }

    /** The value at the path, once what waits on the main thread has run, as a screen reads it. */
    public static DataSnapshot read(String path) {
        idle();
        final DataSnapshot[] value = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** Runs what is waiting on the main thread, the database's answers among it. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets work on other threads (a list's filter, a mail task) end and hand back its result. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** The open dialog's view with this id. */
    public static TextView dialogText(int id) {
        return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The text of the view with this id in each row on screen. */
    public static List<String> column(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
