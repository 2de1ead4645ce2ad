/*
 * Shows one service record, read once from SERVICES_DB by the key passed in the intent, and lets
 * the signed-in user call or text its owner or place an order by email. onCreate starts two
 * one-shot database reads side by side. One finds the user's own record by email to get their
 * phone number. The other fills the text views and the image list, then calls init to build the
 * auto-swiping image pager. On the order path, the submit choice shows a progress dialog and hands
 * a map of email fields to a background task, which dismisses the dialog and opens a screen with
 * the send result; onDestroy stops the swipe timer.
 */
package tech.galvedex.supamamasug.fragments.services.details;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tech.galvedex.supamamasug.R;
import tech.galvedex.supamamasug.SP.ServicesSP.ServiceP;
import tech.galvedex.supamamasug.Utils;
import tech.galvedex.supamamasug.fragments.SlidingImages;
import tech.galvedex.supamamasug.intro.Customer;
import tech.galvedex.supamamasug.send_emails.DisplayMessageActivity;
import tech.galvedex.supamamasug.send_emails.EmailUtils;

public class ServiceDetails extends AppCompatActivity {
    TextView title,host,date,description,time,venue,amount;

    ImageView profile_pic;
    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;
    /**
     * sKey comes from the intent; the other fields stay null until the database callbacks below
     * fill them, and the click handlers read whatever they hold at the moment of the tap.
     */
    String sKey,sEmail,sPhone_number,phone_number,sName,sDescription;
    ServiceP upload;
    ProgressDialog progressDialog;
    SlidingImages adap;
    private List<String> mUploads;
    private ViewPager mPager;
    private Timer swipeTimer;
    /**
     * Both are static, so they are shared by every open instance of this screen; init resets
     * currentPage to 0 each time it runs.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    MaterialButton submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kit_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Created here but shown only on the order path; onPostExecute of the send task dismisses
        // it.
        progressDialog=new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(getApplicationContext(), R.style.ToolbarTitleAppearance);

        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        ActionBar actionbar = getSupportActionBar();

        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

       Intent intent = getIntent();
       sKey = intent.getStringExtra("key");
       // This local shadows the field of the same name and only titles the bar; the field is set
       // later from the service record's product name.
       String sName = intent.getStringExtra("name");

       getSupportActionBar().setTitle(sName);

       title = findViewById(R.id.title);
       host = findViewById(R.id.host);
       date = findViewById(R.id.date);
       time = findViewById(R.id.time);
       venue = findViewById(R.id.venue);
       amount = findViewById(R.id.fee);
       description = findViewById(R.id.details);
       submit = findViewById(R.id.submit);
       profile_pic = findViewById(R.id.logo);

        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseUser = mFirebaseAuth.getCurrentUser();
        mUploads = new ArrayList<String>();

        // Looks up the signed-in user's record by email. It runs alongside the service read below
        // and neither waits for the other, so phone_number stays null until this answer arrives.
        FirebaseDatabase.getInstance().getReference(Utils.USERS_DB)
                .orderByChild("email")
                .equalTo(mFirebaseUser.getEmail())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // If several records share the email, the loop keeps the phone of the
                            // last one.
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                Customer user = postSnapshot.getValue(Customer.class);
                                user.setKey(postSnapshot.getKey());

                                phone_number = user.getPhone();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Record not found", Toast.LENGTH_LONG).show();
                        }

                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Toast.makeText(getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

        FirebaseDatabase.getInstance().getReference(Utils.SERVICES_DB)
                .child(sKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
               if (dataSnapshot.exists()){
                   upload = dataSnapshot.getValue(ServiceP.class);
                   upload.setKey(dataSnapshot.getKey());

                   title.setText(upload.getProductName());
                   amount.setText(upload.getProductPrice());
                   time.setText(upload.getCreatedAt());
                   description.setText(upload.getProductDesc());
                   venue.setText(upload.getProductOwner());
                   ServiceDetails.this.sName = upload.getProductName();
                   sDescription = upload.getProductDesc();
                   sEmail = upload.getEmail();
                   sPhone_number = upload.getmPhone();
                   // The image URLs replace the empty list made in onCreate; if the record is
                   // missing, that empty list is kept.
                   mUploads = upload.getProductImageUrl();

               } else {
                   Toast.makeText(getApplicationContext(), "Record not found", Toast.LENGTH_LONG).show();
               }

                // Called whether or not the record exists, so the pager is built either way, with
                // the empty list when there is no record.
                init();


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        //start the submit code click button
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler below matches on the text of the picked item, so renaming an entry
                // here means changing its comparison too.
                String[] actions={"Call", "Text Message","Place Order"};
                AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetails.this);
                builder.setTitle("Select Action");
                builder.setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (actions[which].equals("Call")){
                            dialPhoneNumber(sPhone_number);
                        } else if (actions[which].equals("Text Message")){
                            sendTextMessage(sPhone_number);
                        } else if (actions[which].equals("Place Order")){
                            // Connectivity is checked before the progress dialog is shown.
                            // The send task dismisses that dialog once it ends.
                            if (isNetworkAvailable()){
                                progressDialog.setIndeterminate(true);
                                progressDialog.setTitle(R.string.app_name);
                                progressDialog.setMessage("Placing an order...");
                                progressDialog.show();
                                // The order goes to the service owner's address in sEmail and
                                // carries the user's email, the service name and the phone number
                                // found by the user lookup.
                                sendMessage(sEmail, "orders@mail.example", "Order request",
                                        "Hello,"+"\n"+
                                                "You have received a new order request from:"+"\n"+
                                                "Client Email: "+mFirebaseUser.getEmail()+"\n"+
                                                "Service Name: "+ServiceDetails.this.sName+"\n"+
                                                "Phone Number: "+phone_number+"\n"+
                                                "You can now get in touch with the customer." +"\n"+
                                                "Regards \nSupamamas Ug App");
                            } else{
                                Toast.makeText(getApplicationContext(), "Internet connection error", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                builder.create().show();

            }
        });
        //end of submit code button click
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;

    }

    // opens the dialer with the given number
    public void dialPhoneNumber(String phoneNumber) {
       // ACTION_DIAL only fills the number into the dialer and the user still places the call, so
       // no call permission is needed; when resolveActivity finds no app, nothing happens.
       Intent intent = new Intent(Intent.ACTION_DIAL);
       intent.setData(Uri.parse("tel:" + phoneNumber));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void sendTextMessage(String phoneNumber) {
        Intent intent=new Intent(Intent.ACTION_SENDTO);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("vnd.android-dir/mms-sms");
        intent.setData(Uri.parse("sms:" + phoneNumber));

        // As with the dialer, nothing happens when no app handles the intent.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Builds the image pager from mUploads and schedules the auto-swipe; it must run after the
     * service read, since that read fills mUploads.
     */
    private void init() {
        mPager = findViewById(R.id.pager);

        adap = new SlidingImages(getApplicationContext(),mUploads);
        mPager.setAdapter(adap);
        NUM_PAGES = mUploads.size();
        currentPage = 0;

        // Auto start of viewpager, until onDestroy cancels it
        swipeTimer = new Timer();
        // First tick after 8000 ms, then every 8000 ms. The TimerTask runs on the timer's thread,
        // so the page change is posted to the UI thread. With 3 images the ticks show pages 0, 1
        // and 2, the third tick wraps currentPage back to 0, and the fourth shows page 0 again.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (currentPage < adap.getCount()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPager.setCurrentItem(currentPage,true);
                            if (currentPage == adap.getCount()-1){
                                currentPage=0;
                            }else {
                                currentPage++;
                            }

                        }
                    });
                } else {
                    // With a count of 0, as when there are no images, currentPage 0 is not below
                    // it and the task cancels itself on its first tick.
                    cancel();
                }
            }
        }, 8000, 8000);

        // Pager listener over indicator
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int pos) {

            }
        });

    }

    /**
     * Sends one plain-text email through SendGrid off the main thread and returns the service's
     * response string.
     */
    private class SendEmailWithSendGrid extends AsyncTask<HashMap<String,String>, Void, String> {
        @Override
        protected String doInBackground(HashMap<String,String>... args) {
            // The map must hold the keys "to", "from", "subject" and "text".
            HashMap<String, String> email  = args[0];
            EmailUtils utils = new EmailUtils();
            // Credentials come from EmailUtils, and each send builds a new client.
            SendGrid sendgrid = new SendGrid(utils.getUsername(), utils.getPassword());
            sendgrid.addTo(email.get("to"));
            sendgrid.setFrom(email.get("from"));
            sendgrid.setSubject(email.get("subject"));
            sendgrid.setText(email.get("text"));

            // send blocks until the service answers, which is why it runs in doInBackground.
            return sendgrid.send();
        }

        /**
         * Runs on the UI thread once the send ends: the dialog is dismissed and the result screen
         * opened.
         */
        @Override
        protected void onPostExecute(String response) {
            progressDialog.dismiss();

            Intent intent = new Intent(ServiceDetails.this, DisplayMessageActivity.class);
            // The raw response string reaches the result screen under the "message" extra.
            intent.putExtra("message", response);
            startActivity(intent);
        }
    }

    /**
     * Starts the send in the background and returns at once; onPostExecute shows the answer.
     */
    public void sendMessage(String to,
                            String from,
                            String subject,
                            String text) {
        // A HashMap, which takes the owner's email as null until the service loads, or when it has
        // none.
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("to", to);
        args.put("from", from);
        args.put("subject", subject);
        args.put("text", text);

        // An AsyncTask instance can be executed only once, so each order makes a new task.
        SendEmailWithSendGrid emailSender = new SendEmailWithSendGrid();
        emailSender.execute(args);
    }

    @Override
    protected void onDestroy() {
        // swipeTimer is null if init never ran, for example when the screen closes before the
        // service read answers; cancelling stops the timer thread from posting page changes to a
        // destroyed screen.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns true only if there is an active network and it reports connected, so a network that
     * is still connecting counts as unavailable.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null
                && activeNetwork.isConnected();
    }
}
