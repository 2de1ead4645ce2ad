/*
 * Lists the approved products of one category, given by the "category" extra, in shuffled order,
 * with a toolbar search that narrows the rows. A live Firebase listener on the whole products node
 * rebuilds mFarmers on every change. It keeps only entries whose category_sm equals the extra and
 * whose approval flag is 1, then PopulateRows hands the list to a fresh ProductAdapter. The search
 * view passes each query to the current adapter's filter, and onDestroy detaches the listener.
 */
package tech.galvedex.supamamasug.fragments.products.details;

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
import tech.galvedex.supamamasug.SP.productsSP.Product;
import tech.galvedex.supamamasug.Utils;

public class Products extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Cleared and refilled on each data change and handed to each new adapter as its list, so the
     * adapter and this field share one object.
     */
    private List<Product> mFarmers;
    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;
    /**
     * Kept so onDestroy can remove exactly the listener added in onCreate.
     */
    private ValueEventListener mDBListener;
    private DatabaseReference mDatabaseRefCategory;
    /**
     * Replaced on each data change; the search listener always reads whichever adapter is current.
     */
    ProductAdapter pAdapter;
    private SearchView searchView;
    CoordinatorLayout coordinatorLayout;

    ProgressBar progress;
    /**
     * Looked up only to be hidden at the end of onCreate.
     */
    FloatingActionButton add_farmers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.farmers_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(getApplicationContext(), R.style.ToolbarTitleAppearance);

        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }


        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        progress = findViewById(R.id.progress);

        // initialize floating button
        add_farmers = findViewById(R.id.add_farmer);

        recyclerView = findViewById(R.id.fragment_demo_recycler_view);
        // Tells RecyclerView that changes to the items will not change the size of the view
        // itself.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // initialize the list
        mFarmers = new ArrayList<>();

        // get extra intent
        Intent mIntent = getIntent();
        // Must be non-null, since onDataChange calls equals on it for every product.
        final String category = mIntent.getStringExtra("category");

        getSupportActionBar().setTitle(category);

        // Reads the entire products node, so products are picked by category on the device rather
        // than by a query.
        mDatabaseRefCategory = FirebaseDatabase.getInstance().getReference(Utils.PRODUCTS_DB);
        // A live listener that fires once now and again on every change under the products node,
        // until onDestroy removes it. Each firing rebuilds the list and the adapter.
        mDBListener = mDatabaseRefCategory.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Clearing first keeps products from an earlier firing from being listed twice.
                mFarmers.clear();
                for (DataSnapshot dataSnap : dataSnapshot.getChildren()) {
                    Product upload = dataSnap.getValue(Product.class);
                    // The snapshot key is stored on the product so a row click can pass it on to
                    // ProductDetails.
                    upload.setKey(dataSnap.getKey());

                    // keep approved products of this category
                    if (category.equals(upload.getCategory_sm()) && upload.getmApproved() == 1) {
                        mFarmers.add(upload);
                    }
                }
                // then display all the products
                PopulateRows();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // visibility
        add_farmers.setVisibility(View.GONE);
    }

    /**
     * Called after each data change and always sets a new adapter, so the rows show the whole new
     * list even if the search box still holds text, until the query changes.
     */
    void PopulateRows() {
        // display error if list is zero
        if (mFarmers.size() == 0) {
            // The adapter shares mFarmers, now empty, so a new one drops the rows shown before.
            pAdapter = new ProductAdapter(getApplicationContext(), mFarmers);
            recyclerView.setAdapter(pAdapter);
            // This dialog comes up on every firing that leaves the list empty, including live
            // updates after the screen opened.
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Products")
                    .setMessage("No products found!")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } else {
            // authenticate user if active
            mFirebaseAuth = FirebaseAuth.getInstance();
            mFirebaseUser = mFirebaseAuth.getCurrentUser();

            // shuffle list
            Collections.shuffle(mFarmers);

            // The adapter keeps the shuffled list itself, so row positions and search results
            // follow this order, which changes on every data change.
            pAdapter = new ProductAdapter(getApplicationContext(), mFarmers);
            recyclerView.setAdapter(pAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        // Without this, the listener would keep firing and rebuilding rows after the activity is
        // gone.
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
        getMenuInflater().inflate(R.menu.search, menu);

        // Retrieve the SearchView and plug it into SearchManager
        final SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // Ties the view to this activity's searchable configuration from the system search
        // service.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        // Lets the expanded search view use the whole toolbar width instead of its default limit.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        Drawable drawable = menu.getItem(0).getIcon();
        // mutate gives this icon its own drawable state, so the white tint does not spread to
        // other uses of the same icon.
        drawable.mutate();
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when a query is submitted
                if (pAdapter != null) {
                    // pAdapter is null until the first data change builds one, so a query typed
                    // before then is dropped.
                    pAdapter.getFilter().filter(query);
                }
                // Returning false lets the SearchView also do its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                if (pAdapter != null) {
                    // Filters on each keystroke; Filter does the matching in the background and
                    // publishes each result on the main thread.
                    pAdapter.getFilter().filter(query);
                }
                return false;
            }
        });
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The search item expands its own action view, so selecting it needs nothing beyond
        // consuming the event.
        if (id == R.id.action_search) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
