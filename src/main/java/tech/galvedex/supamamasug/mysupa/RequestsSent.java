/*
 * Lists the partner records the signed-in user created, meaning those whose user_email equals that
 * user's email. The flow matches the received-requests screen: one value listener on all of
 * PARTNERS_DB, a full refilter of mUsers on every change, a fresh FriendsAdapter per snapshot, and
 * removal of the listener in onDestroy. Records written by SelectFriend carry the sender in
 * user_email, which is what this screen matches.
 */
package tech.galvedex.supamamasug.mysupa;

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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import tech.galvedex.supamamasug.R;
import tech.galvedex.supamamasug.Utils;

public class RequestsSent extends AppCompatActivity implements UsersAdapter.OnItemClickListener {
    FloatingActionButton add_user;
    ProgressBar progress;
    private RecyclerView recyclerView;
    FriendsAdapter friendsAdapter;

    //firebase
    private DatabaseReference mDatabaseRef;
    private FirebaseAuth mFirebaseAuth;
    /**
     * Kept so onDestroy can remove this exact listener from mDatabaseRef.
     */
    private ValueEventListener mDBListener;
    private List<Partner> mUsers;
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


        // Recolours the stock back arrow white; SRC_ATOP keeps its outline.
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

        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseUser = mFirebaseAuth.getCurrentUser();

        // Set a LayoutManager
        recyclerView = findViewById(R.id.fragment_demo_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        mUsers = new ArrayList<>();

        mDatabaseRef = FirebaseDatabase.getInstance().getReference(Utils.PARTNERS_DB);
        mDBListener = mDatabaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Every update delivers the entire node, so the old list is dropped; otherwise
                // each change would append the same records again.
                mUsers.clear();
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    // For each child the filter calls getEmail on mFirebaseUser, so a signed-in
                    // user is required; a child with no user_email is skipped.
                    Partner upload = postSnapshot.getValue(Partner.class);
                    // Copies the snapshot key, since it is not part of the stored value.
                    upload.setKey(postSnapshot.getKey());

                    // Only requests made by the signed-in user
                    if ( mFirebaseUser.getEmail().equals(upload.getUser_email())) {

                        mUsers.add(upload);

                    }

                }

                // Called after the whole node is filtered, so the adapter never sees a half-built
                // list; no matches yields an empty list.
                PopulateRows();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled read, for example one refused by database rules, ends the listener
                // and only shows the error text.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Hides the layout's floating button, which this screen does not use.
        add_user.setVisibility(View.GONE);
    }

    void PopulateRows(){
        // mUsers is passed by reference, so the adapter and this activity share one list.
        friendsAdapter = new FriendsAdapter(getApplicationContext(),mUsers);
        recyclerView.setAdapter(friendsAdapter);

    }

    @Override
    protected void onDestroy() {
        // Stops the database from calling back into an activity that is being destroyed.
        mDatabaseRef.removeEventListener(mDBListener);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act as the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onItemClick(int position) {
        // The position maps straight into mUsers, whose order matches the rows.
        Partner selectedItem = mUsers.get(position);
        final String selectedKey = selectedItem.getKey();


    }
}
