/*
 * Binds a list of products to RecyclerView rows and narrows those rows with a Filter over a search
 * string. The constructor points both static lists at the caller's list. The filter builds a match
 * list from the full list, and publishResults makes it the shown list. Binding, the item count and
 * row clicks all read the shown list, so a tapped position opens ProductDetails with that same
 * product's key and name.
 */
package tech.galvedex.supamamasug.fragments.products.details;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tech.galvedex.supamamasug.R;
import tech.galvedex.supamamasug.SP.productsSP.Product;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> implements Filterable {
    /**
     * The full list that the filter always searches, so a narrower query after a wider one still
     * starts from every product. Like the other two static fields, it is shared by every adapter
     * and replaced by each new constructor call.
     */
    private static List<Product> farmer_list;
    /**
     * Holds the context of the latest adapter built; row clicks use it to start the details
     * screen.
     */
    static Context context;
    /**
     * The rows on screen; positions from onBindViewHolder and getLayoutPosition index into this
     * list, not into farmer_list.
     */
    private static List<Product> farmer_list_filtered;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView details;
        public TextView email;
        public TextView date;
        public ImageView logo;

        public ViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.name);
            details = view.findViewById(R.id.details);
            email = view.findViewById(R.id.email);
            date = view.findViewById(R.id.date);
            logo = view.findViewById(R.id.logo);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Send info to product details
                    Intent intent = new Intent(context, ProductDetails.class);
                    // Products passes the application context, and starting an activity from a
                    // non-activity context requires a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // After notifyDataSetChanged the layout position matches an index in the shown
                    // list, so the key and name belong to the tapped row.
                    intent.putExtra("key", farmer_list_filtered.get(getLayoutPosition()).getKey());
                    intent.putExtra("name", farmer_list_filtered.get(getLayoutPosition()).getProductName());
                    context.startActivity(intent);
                }
            });
        }
    }

    public ProductAdapter(Context context, List<Product> farmersList) {
        ProductAdapter.context = context;
        ProductAdapter.farmer_list = farmersList;
        // Both fields hold the same object, so until a filter runs the full and shown lists are
        // one list, and later changes the caller makes to it show in both.
        ProductAdapter.farmer_list_filtered = farmersList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int listPosition) {
        holder.title.setText(farmer_list_filtered.get(listPosition).getProductName());
        // The price follows the text UGX directly, with no space or formatting.
        holder.email.setText("UGX" + farmer_list_filtered.get(listPosition).getProductPrice());
        holder.details.setText(farmer_list_filtered.get(listPosition).getProductDesc());

        // Only the first image URL is loaded, scaled to fill the logo view and cropped from the
        // center.
        Picasso.get().load(farmer_list_filtered.get(listPosition)
                .getProductImageUrl().get(0))
                .fit()
                .centerCrop()
                .into(holder.logo);
    }

    @Override
    public int getItemCount() {
        return farmer_list_filtered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on a worker thread, so only publishResults, on the main thread,
                // replaces farmer_list_filtered.
                List<Product> matches;
                // An empty query, such as a cleared search box, brings back farmer_list itself
                // rather than a copy.
                if (charString.isEmpty()) {
                    matches = farmer_list;
                } else {
                    List<Product> filteredList = new ArrayList<>();
                    // For example, the query "ban" keeps a product named "Bananas", since both
                    // sides are lower-cased before contains is checked.
                    for (Product row : farmer_list) {

                        // match on product name, owner or category
                        if (row.getProductName().toLowerCase(Locale.getDefault()).contains(charString.toLowerCase()) || row.getProductOwner().toLowerCase(Locale.getDefault()).contains(charString.toLowerCase()) || row.getCategory().toLowerCase(Locale.getDefault()).contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    matches = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = matches;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // A non-empty query always yields an ArrayList, but an empty one yields
                // farmer_list itself, so the list given to the constructor must be an ArrayList
                // for this cast to hold.
                farmer_list_filtered = (ArrayList<Product>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
