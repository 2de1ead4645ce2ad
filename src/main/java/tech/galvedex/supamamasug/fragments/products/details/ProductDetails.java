/*
 * Shows one product's details, an auto-scrolling image carousel, and a menu to call, text or order
 * from the seller. onCreate reads the product key and name from the intent, then starts two
 * one-time Firebase reads. One finds the signed-in user's record by email to get their phone
 * number; the other loads the product, fills the views, copies the seller's phone and email into
 * fields, and then calls init to build the carousel. The action menu reads those fields when
 * tapped, so before the reads return they are still null. Placing an order emails the seller on a
 * background task, then opens DisplayMessageActivity with the send result.
 */
package tech.galvedex.supamamasug.fragments.products.details;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.github.sendgrid.SendGrid;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tech.galvedex.supamamasug.R;
import tech.galvedex.supamamasug.SP.productsSP.Product;
import tech.galvedex.supamamasug.Utils;
import tech.galvedex.supamamasug.fragments.SlidingImages;
import tech.galvedex.supamamasug.intro.Customer;
import tech.galvedex.supamamasug.send_emails.DisplayMessageActivity;
import tech.galvedex.supamamasug.send_emails.EmailUtils;

public class ProductDetails extends AppCompatActivity {

    /**
     * Views filled from the product record; venue shows the product owner and time shows its
     * creation value.
     */
    TextView title, host, date, time, venue, amount, description, sub_category2;
    LinearLayout sub_categ2;
    MaterialButton submit;
    ImageView profile_pic;
    Product upload;
    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;
    /**
     * sKey comes from the intent, while sName, sDescription, sPhone_number and sEmail are copied
     * from the product once it loads.
     */
    String sKey, sName, sDescription, sPhone_number, sEmail;
    // carousel
    private List<String> mUploads;
    /**
     * The carousel adapter, built in init over mUploads.
     */
    SlidingImages adap;
    /**
     * The page index is static; init() starts each opening of this screen on the first page.
     */
    private ViewPager mPager;
    /**
     * Drives the carousel; it is created in init and cancelled in onDestroy.
     */
    private Timer swipeTimer;
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;

    /**
     * The signed-in user's phone number from their users record, which goes into the order email;
     * it stays null if that record is not found.
     */
    String phone_number;

    /**
     * Shown while an order email is being sent and dismissed in onPostExecute.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kit_details);

        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(getApplicationContext(), R.style.ToolbarTitleAppearance);

        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        // The back arrow is tinted white to match the title and subtitle colors set on the toolbar
        // above.
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        Intent mIntent = getIntent();
        // The key set by ProductAdapter's row click; it names the child of the products node to
        // load.
        sKey = mIntent.getStringExtra("key");
        String name = mIntent.getStringExtra("name");
        // The title comes from the intent, so it shows before the product record arrives.
        getSupportActionBar().setTitle(name);

        title = findViewById(R.id.title);
        host = findViewById(R.id.host);
        date = findViewById(R.id.date);
        time = findViewById(R.id.time);
        venue = findViewById(R.id.venue);
        amount = findViewById(R.id.fee);
        description = findViewById(R.id.details);
        sub_categ2 = findViewById(R.id.sub_category_2_layout);
        sub_category2 = findViewById(R.id.sub_category_2);
        submit = findViewById(R.id.submit);
        profile_pic = findViewById(R.id.logo);

        // authenticate user if active
        mFirebaseAuth = FirebaseAuth.getInstance();
        // The users query below reads this user's email, so the screen expects someone to be
        // signed in.
        mFirebaseUser = mFirebaseAuth.getCurrentUser();

        // prepare viewpager
        mUploads = new ArrayList<>();

        DatabaseReference reff = FirebaseDatabase.getInstance().getReference(Utils.USERS_DB);
        // orderByChild with equalTo returns every users child whose email field equals the
        // signed-in email, not just one.
        Query query = reff.orderByChild("email").equalTo(mFirebaseUser.getEmail());

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // If several records share the email, each pass overwrites phone_number, so
                    // the last child wins.
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        Customer user = postSnapshot.getValue(Customer.class);
                        user.setKey(postSnapshot.getKey());

                        // phone number of the signed-in customer
                        phone_number = user.getPhone();
                    }
                } else
                    Toast.makeText(getApplicationContext(), "Record not found", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Reads the product once by its key; no listener stays attached, so later edits to the
        // record do not update this screen.
        FirebaseDatabase.getInstance().getReference(Utils.PRODUCTS_DB).child(sKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    upload = dataSnapshot.getValue(Product.class);
                    upload.setKey(dataSnapshot.getKey());

                    title.setText(upload.getProductName());
                    venue.setText(upload.getProductOwner());
                    amount.setText(upload.getProductPrice());
                    time.setText(upload.getCreatedAt());
                    description.setText(upload.getProductDesc());
                    sName = upload.getProductName();
                    sDescription = upload.getProductDesc();
                    sPhone_number = upload.getmPhone();
                    // The seller's phone and email are kept for the Call, Text Message and Place
                    // Order actions.
                    sEmail = upload.getEmail();

                    // images
                    mUploads = upload.getProductImageUrl();

                    // The second sub-category row appears only when the product has one; otherwise
                    // it keeps its visibility from the layout.
                    if (upload.getSub_category_2() != null) {
                        sub_categ2.setVisibility(View.VISIBLE);
                        sub_category2.setText(upload.getSub_category_2());
                    }
                } else
                    Toast.makeText(getApplicationContext(), "Record not found", Toast.LENGTH_LONG).show();

                // init runs even when the record is missing, leaving mUploads as the empty list
                // from onCreate, so the carousel starts with no pages.
                init();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These labels are both what the dialog lists and what onClick compares against.
                final String[] actions = {"Call", "Text Message", "Place Order"};

                AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetails.this);
                // add a list
                builder.setTitle("Select Action");
                builder.setItems(actions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is found by its label text, so these strings must match the
                        // entries in actions exactly.
                        if (actions[which].equals("Call")) {
                            // Call and Text Message both use the seller's number copied from the
                            // product record.
                            dialPhoneNumber(sPhone_number);

                        } else if (actions[which].equals("Text Message")) {
                            sendTextMessage(sPhone_number);

                        } else if (actions[which].equals("Place Order")) {
                            // Without a connection only a toast appears; no progress dialog is
                            // shown and no email is sent.
                            if (isNetworkAvailable()) {
                                progressDialog.setIndeterminate(true);
                                progressDialog.setTitle(R.string.app_name);
                                progressDialog.setMessage("Placing an order...");
                                // The dialog stays up until onPostExecute dismisses it after the
                                // send finishes.
                                progressDialog.show();

                                // email the product owner about the order
                                sendMessage(sEmail, "orders@shop.example", "Order request", "Hello,\n" + "You have received a new order request from:\n" + "Client Email: " + mFirebaseUser.getEmail() + "\n" + "\n" + "Product Name: " + sName + "\n\n" + "Phone Number: " + phone_number + "\nYou can now get in touch with the customer." + "\n" + "Regards \nSupamamas Ug App");

                            } else {
                                Toast.makeText(getApplicationContext(), "Internet connection error", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                builder.create().show();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the toolbar acts like Back, returning to whichever screen opened this one.
        onBackPressed();
        return true;
    }

    // call customer method
    public void dialPhoneNumber(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call, so no call permission is needed.
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // resolveActivity returns null when no app handles the intent, and the check skips
        // startActivity then instead of letting it throw.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    // text message method
    public void sendTextMessage(String phoneNumber) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Intent.setData clears any type set before it, so the intent resolves by the sms: URI
        // alone.
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.setData(Uri.parse("sms:" + phoneNumber));
        // As with the dialer, the activity starts only if some app can handle it.
        if (smsIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(smsIntent);
        }
    }

    private void init() {
        mPager = findViewById(R.id.pager);
        // Built only after the product read, so the adapter gets the product's image list, or the
        // empty list if the record was missing.
        adap = new SlidingImages(getApplicationContext(), mUploads);
        mPager.setAdapter(adap);

        NUM_PAGES = mUploads.size();
        currentPage = 0;

        // Auto start of viewpager, until onDestroy cancels it
        swipeTimer = new Timer();
        // The first swipe comes after 8 seconds, then one every 8 seconds; the timer thread only
        // checks the index and posts the page change to the UI thread, where the ViewPager must be
        // touched.
        swipeTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // If currentPage is out of range, the task cancels itself and the carousel stops.
                // This happens with zero images.
                if (currentPage < adap.getCount()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPager.setCurrentItem(currentPage, true);
                            // After the last page the index wraps to 0; for example, with 3 images
                            // the pages go 0, 1, 2, 0 and so on.
                            if (currentPage == adap.getCount() - 1)
                                currentPage = 0;
                            else
                                currentPage++;
                        }
                    });
                } else
                    cancel();
            }
        }, 8000, 8000);

        // Pager listener over indicator
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int pos) {

            }

            // Manual swipes do not update currentPage, so the next timer tick moves to the page
            // after the last automatic one.
            @Override
            public void onPageSelected(int pos) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // swipeTimer stays null when init never ran, as when the product read is cancelled, since
        // onCancelled does not call init.
        if (swipeTimer != null) {
            // Cancelling stops the timer thread, so no task posts page changes once the screen is
            // gone.
            swipeTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * receiver is the seller's email from the product and sender the fixed from address given by
     * the caller.
     */
    public void sendMessage(String receiver, String sender, String subject, String text) {
        // A HashMap, which takes the owner's email as null until the product loads, or when it has
        // none.
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("to", receiver);
        parms.put("from", sender);
        parms.put("subject", subject);
        parms.put("text", text);
        // A fresh task each time, since an AsyncTask can be executed only once.
        SendEmailWithSendGrid emailSender = new SendEmailWithSendGrid();

        // The send runs in the background, and onPostExecute shows its result.
        emailSender.execute(parms);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, which counts as offline,
        // as does a network that exists but is not connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Sends a plain-text email through SendGrid off the main thread. Only the first map passed
     * to execute is used.
     */
    private class SendEmailWithSendGrid extends AsyncTask<HashMap<String, String>, Void, String> {
        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            HashMap<String, String> nameValuePairs = params[0];
            EmailUtils emailUtils = new EmailUtils();
            // The credentials come from EmailUtils, and a new client is built for every send.
            SendGrid sendgrid = new SendGrid(emailUtils.getUsername(), emailUtils.getPassword());

            sendgrid.addTo(nameValuePairs.get("to"));
            sendgrid.setFrom(nameValuePairs.get("from"));
            sendgrid.setSubject(nameValuePairs.get("subject"));
            sendgrid.setText(nameValuePairs.get("text"));

            // The String that send returns reaches onPostExecute as result.
            return sendgrid.send();
        }

        @Override
        protected void onPostExecute(String result) {
            // This runs on the main thread after the send, so it can close the dialog and start an
            // activity.
            progressDialog.dismiss();
            Intent mailclient = new Intent(ProductDetails.this, DisplayMessageActivity.class);
            // DisplayMessageActivity receives the raw result string under the "message" extra.
            mailclient.putExtra("message", result);
            startActivity(mailclient);
        }
    }
}
