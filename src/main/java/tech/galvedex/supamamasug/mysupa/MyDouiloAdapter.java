package tech.galvedex.supamamasug.mysupa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.List;

import tech.galvedex.supamamasug.R;

/**
 * Provide views to RecyclerView with data from users_list.
 */
public class MyDouiloAdapter extends RecyclerView.Adapter<MyDouiloAdapter.ViewHolder> {
    static private List<Partner> users_list;
    static Context context;



    private static MyDouiloAdapter.OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int position);

    }

    public void setOnItemClickListener(MyDouiloAdapter.OnItemClickListener listener) {
        mListener = listener;
    }



    /**
     * Provide a reference to the type of views that you are using (custom ViewHolder)
     */

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView username;
        public TextView role;
        public TextView email;
        public TextView date;
        public ImageView logo;

        public ViewHolder(View v) {
            super(v);
            // Define click listener for the ViewHolder's View.
            username = v.findViewById(R.id.name);
            role= v.findViewById(R.id.details);
            email = v.findViewById(R.id.email);
            date = v.findViewById(R.id.date);
            logo = v.findViewById(R.id.logo);
            v.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(position);
                }
            }
        }
    }



    /**
     * Initialize the dataset of the Adapter
     */
    public MyDouiloAdapter(Context context, List<Partner> list) {

        this.context = context;
        users_list = list;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyDouiloAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.farmer_row, viewGroup, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyDouiloAdapter.ViewHolder holder, final int position) {


        // Get element from your dataset at this position and replace the contents of the view
        // with that element
        holder.username.setText(users_list.get(position).getRequester_name());
        holder.role.setText(users_list.get(position).getRequester_gender());
        if (users_list.get(position).isRequest_accepted()){
            holder.email.setText("Request accepted");
        }else{
            holder.email.setText("Pending");
        }

        String initial = users_list.get(position).getRequester_name().substring(0, 1);
        int colour = ColorGenerator.MATERIAL.getRandomColor();
        TextDrawable drawable = TextDrawable.builder().buildRect(initial, colour);
        holder.logo.setImageDrawable(drawable);

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return users_list.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
