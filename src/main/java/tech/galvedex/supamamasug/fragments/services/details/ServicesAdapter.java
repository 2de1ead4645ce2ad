/*
 * Binds service records to rows that show a name, a UGX price, a description and the first image,
 * and filters them by a search string. It holds the full list and a filtered view of it in static
 * fields, so every instance shares them. Constructing an adapter sets both to the given list, and
 * the filter replaces only the filtered one. Binding, the row count and the row click all read the
 * filtered list, and a click opens ServiceDetails with the row's key and name.
 */
package tech.galvedex.supamamasug.fragments.services.details;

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
import tech.galvedex.supamamasug.SP.ServicesSP.ServiceP;

public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.ViewHolder> implements Filterable {
    /**
     * Static and overwritten by each constructor; Services passes the application context, which
     * is why the row click adds FLAG_ACTIVITY_NEW_TASK.
     */
    static Context context;
    private static List<ServiceP> farmer_list;
    private static List<ServiceP> farmer_list_filtered;


    public ServicesAdapter(Context context, List<ServiceP> farmer_list){
        ServicesAdapter.context = context;
        ServicesAdapter.farmer_list = farmer_list;
        // Both point to the same list until a non-empty query is published.
        ServicesAdapter.farmer_list_filtered = farmer_list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.event_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //set the cardview content here
        holder.title.setText(farmer_list_filtered.get(position).getProductName());
        // The price is shown with a "UGX" prefix, for example "UGX5000" for a price of 5000.
        holder.email.setText("UGX"+farmer_list_filtered.get(position).getProductPrice());
        holder.details.setText(farmer_list_filtered.get(position).getProductDesc());

        //load the service's first image
        Picasso.get().load(farmer_list_filtered.get(position).getProductImageUrl().get(0)).fit().centerCrop()
                .into(holder.logo);
    }


    @Override
    public int getItemCount() {
        // return the number of items

        return farmer_list_filtered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Runs on the filter's worker thread, so only publishResults, on the UI thread,
                // replaces farmer_list_filtered.
                List<ServiceP> matches;
                //if there is no string inserted in the search bar
                //just return the original list from farmer_list
                //otherwise loop through the farmer list looking for a match
                if (charString.isEmpty()) {
                    // An empty query restores the full list itself, not a copy.
                    matches = farmer_list;
                } else {
                    List<ServiceP> filteredList = new ArrayList<>();
                    //now loop through the list of services
                    for (ServiceP row : farmer_list) {
                        // A substring test on the lowercased name, owner or category; for example,
                        // query "Sal" matches a name "Hair Salon", since "hair salon" contains
                        // "sal".
                        if (row.getProductName().toLowerCase(Locale.getDefault()).contains(charString.toLowerCase()) ||
                                row.getProductOwner().toLowerCase(Locale.getDefault()).contains(charString.toLowerCase()) ||
                                row.getCategory().toLowerCase(Locale.getDefault()).contains(charString.toLowerCase())) {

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
                farmer_list_filtered = (ArrayList<ServiceP>) filterResults.values;
                // Every row is rebound after the list swap.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public long getItemId(int index) {
        // Every row reports the same id, 0.
        return 0L;
    }

    // This class is solely responsible for storing the row views
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title, email, details,date;
        public ImageView logo;

        public ViewHolder(View memberView) {
            super(memberView);
            // references for the data items of a row
            title = memberView.findViewById(R.id.name);
            details =  memberView.findViewById(R.id.details);
            email = memberView.findViewById(R.id.email);
            date =  memberView.findViewById(R.id.date);
            logo = memberView.findViewById(R.id.logo);

            /*
             * Add a listener for the view click
             * */
            memberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context, ServiceDetails.class);
                    // Needed to start an activity from a non-activity context such as the
                    // application context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // getLayoutPosition indexes the filtered list, so the tapped row's own record
                    // opens even while a search is active.
                    intent.putExtra("key", farmer_list_filtered.get(getLayoutPosition()).getKey());
                    intent.putExtra("name", farmer_list_filtered.get(getLayoutPosition()).getProductName());
                    context.startActivity(intent);
                }
            });
        }
    }


}
