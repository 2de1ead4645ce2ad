/*
 * Lets the signed-in user pick someone to send a partner request to. A value listener on the whole
 * USERS_DB node keeps every Customer whose email differs from the user's and shows them through a
 * UsersAdapter with this activity as click handler. Tapping a row opens a confirmation dialog.
 * Confirming writes a new Partner, unaccepted and timestamped, as a pushed child of PARTNERS_DB.
 */
package tech.galvedex.supamamasug.mysupa;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tech.galvedex.supamamasug.R;
import tech.galvedex.supamamasug.Utils;
import tech.galvedex.supamamasug.intro.Customer;

public class SelectFriend extends AppCompatActivity implements UsersAdapter.OnItemClickListener {
    FloatingActionButton add_user;
    ProgressBar progress;
    private RecyclerView recyclerView;
    UsersAdapter usersAdapter;

    //firebase
    private DatabaseReference mDatabaseRef, mDatabaseRefCategory;
    private FirebaseAuth mFirebaseAuth;
    private ValueEventListener mDBListener;
    private List<Customer> mUsers;
    private FirebaseUser mFirebaseUser;

    CoordinatorLayout coordinatorLayout;


    // The LayoutManager for the RecyclerView
    private RecyclerView.LayoutManager layoutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.users_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(getApplicationContext(), R.style.ToolbarTitleAppearance);


        final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        final ActionBar ab = getSupportActionBar();
        if(ab!=null){
            ab.setDisplayHomeAsUpEnabled(true);
        }

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        progress = findViewById(R.id.progress);
        add_user = findViewById(R.id.add_farmer);

        // Set a LayoutManager
        recyclerView = findViewById(R.id.fragment_demo_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        mUsers = new ArrayList<>();

        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseUser = mFirebaseAuth.getCurrentUser();
        mDatabaseRef = FirebaseDatabase.getInstance().getReference(Utils.PARTNERS_DB);
        mDatabaseRefCategory = FirebaseDatabase.getInstance().getReference(Utils.USERS_DB);
        // Only the users node is watched, so writing a request does not refresh this list.
        mDBListener = mDatabaseRefCategory.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The full node arrives on every change, so the list is rebuilt from empty to
                // avoid duplicates.
                mUsers.clear();
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    Customer upload = postSnapshot.getValue(Customer.class);
                    // Stores the snapshot key, which Customer does not receive from the stored
                    // value.
                    upload.setKey(postSnapshot.getKey());

                    // Everyone except the signed-in user
                    if ( !mFirebaseUser.getEmail().equals(upload.getEmail())) {
                        // Drops the signed-in user from the list; a record without an email is
                        // kept, since equals on null gives false and the negation turns it true.
                        mUsers.add(upload);
                    }

                }

                PopulateRows();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        add_user.setVisibility(View.GONE);
    }

    void PopulateRows(){
        // Each snapshot gets a new adapter, so the click listener must be attached again every
        // time or rows stop responding.
        usersAdapter = new UsersAdapter(getApplicationContext(),mUsers);
        recyclerView.setAdapter(usersAdapter);

        usersAdapter.setOnItemClickListener(SelectFriend.this);

    }

    @Override
    protected void onDestroy() {
        // Removes the listener from the same users reference it was added to.
        mDatabaseRefCategory.removeEventListener(mDBListener);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes the filtered mUsers, which is in display order.
        Customer selectedItem = mUsers.get(position);
        final String selectedKey = selectedItem.getKey();

        MaterialAlertDialogBuilder dialogue = new MaterialAlertDialogBuilder(SelectFriend.this)
                .setTitle("Request partner")
                .setMessage("Your request will be sent to " + selectedItem.getName() + "!")
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Pattern gives year.month.day, the literal word at, then 24-hour hours
                        // and minutes, in the device's default time zone and locale.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd 'at' HH:mm");
                        String dateString = formatter.format(new Date());


                        final ProgressDialog progressDialog = new ProgressDialog(SelectFriend.this,
                                R.style.AppTheme_Dark_Dialog);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setTitle("Douilo");
                        progressDialog.setMessage("Adding a partner...");
                        progressDialog.show();

                        // The sender's email goes into user_email and the chosen person's details
                        // into the requester fields, so RequestsSent finds this record by
                        // user_email and RequestsRecieved finds it by requester_email.
                        Partner upload = new Partner(mFirebaseUser.getEmail(), selectedItem.getName(),
                                selectedItem.getEmail(),selectedItem.getPhone(),selectedItem.getGender(),selectedItem.getImage_url(),
                                false,dateString);

                        // push() makes a unique, time-ordered key on the device without a server
                        // round trip.
                        String uploadId = mDatabaseRef.push().getKey();

                        // setValue runs asynchronously and no completion listener is attached, so
                        // the dialog below closes as soon as the write has started.
                        mDatabaseRef.child(uploadId).setValue(upload);

                        progressDialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Nothing has been written at this point, and the dialog closes itself when
                    // either button is pressed.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialogue.show();


    }
}
