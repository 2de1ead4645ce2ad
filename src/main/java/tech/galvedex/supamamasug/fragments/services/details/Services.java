/*
 * Lists the approved services of one category, which arrives in the intent as "category", and lets
 * the user search them. onCreate attaches a lasting listener to SERVICES_DB. On each change it
 * rebuilds mFarmers from all children, keeping those whose category_sm equals the category and
 * whose approved flag is 1. PopulateRows then sets a fresh ServicesAdapter over the shuffled list,
 * or shows a notice when nothing matched. The action-bar search box passes each query to the
 * current adapter's filter, and onDestroy detaches the database listener.
 */
package tech.galvedex.supamamasug.fragments.services.details;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tech.galvedex.supamamasug.R;
import tech.galvedex.supamamasug.SP.ServicesSP.ServiceP;
import tech.galvedex.supamamasug.Utils;

public class Services extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Rebuilt in place on every database change, and each adapter made in PopulateRows is given
     * this same list.
     */
    private List<ServiceP> mFarmers;
    ServicesAdapter sAdapter;
    private SearchView searchView;
    ProgressBar progress;
    FloatingActionButton add_farmers;
    CoordinatorLayout coordinatorLayout;
    double latitude;
    double longitude;
    private ValueEventListener mDBListener;
    private DatabaseReference mDatabaseRefCategory;
    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.farmers_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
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
        // Compared below with each service's category_sm by calling equals on this value.
        final String category = intent.getStringExtra("category");

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        progress = findViewById(R.id.progress);
        add_farmers = findViewById(R.id.add_farmer);
        recyclerView = findViewById(R.id.fragment_demo_recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        mFarmers = new ArrayList<>();
        mDatabaseRefCategory = FirebaseDatabase.getInstance().getReference(Utils.SERVICES_DB);
        // A persistent listener, until onDestroy removes it. It fires now and again on every change
        // anywhere under SERVICES_DB, and each time the whole node is read again.
        mDBListener = mDatabaseRefCategory.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Cleared first so a later change does not add rows on top of the earlier read.
                mFarmers.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    ServiceP upload = postSnapshot.getValue(ServiceP.class);
                    upload.setKey(postSnapshot.getKey());
                    // The match is exact and case-sensitive, and a service also needs an approved
                    // flag of exactly 1; for example, one with approved 0 in the right category is
                    // left out.
                    if (category.equals(upload.getCategory_sm())){
                        if (upload.getmApproved()==1) {
                            mFarmers.add(upload);
                        }

                    }

                }

                PopulateRows();
            }


            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
        // The add button is hidden on this screen.
        add_farmers.setVisibility(View.GONE);


    }


    /**
     * Runs after every rebuild of mFarmers, so the adapter is replaced on each data change and any
     * search filter in effect is dropped with the old one.
     */
    void PopulateRows() {
        // show a notice when the category has no approved services, otherwise fill the list
        if (mFarmers.size()==0){
            // The adapter shares mFarmers, now empty, so a new one drops the rows shown before.
            sAdapter = new ServicesAdapter(getApplicationContext(), mFarmers);
            recyclerView.setAdapter(sAdapter);
            new MaterialAlertDialogBuilder(this).setTitle("Services")
                    .setMessage("No services found!")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        } else{
            mFirebaseAuth = FirebaseAuth.getInstance();
            mFirebaseUser = mFirebaseAuth.getCurrentUser();
            //shuffle the category list
            Collections.shuffle(mFarmers);
            sAdapter = new ServicesAdapter(getApplicationContext(), mFarmers);
            recyclerView.setAdapter(sAdapter);
        }

    }

    @Override
    protected void onDestroy() {
        // Without this the listener would keep firing after the screen is gone.
        mDatabaseRefCategory.removeEventListener(mDBListener);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        SearchManager sm = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // Connects the search view to this activity's searchable configuration.
        searchView.setSearchableInfo(sm.getSearchableInfo(getComponentName()));
        // Lets the expanded search field span the whole bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        Drawable drawable = menu.getItem(0).getIcon();
        // mutate gives this icon its own drawable state, so the white tint does not change other
        // users of the same drawable.
        drawable.mutate();
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                if (sAdapter != null) {
                    sAdapter.getFilter().filter(query);
                }
                // Returning false leaves the default handling of the submit to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                if (sAdapter != null) {
                    sAdapter.getFilter().filter(query);
                }
                return false;
            }

        });
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // Consumed here because the item's action view handles search itself.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
