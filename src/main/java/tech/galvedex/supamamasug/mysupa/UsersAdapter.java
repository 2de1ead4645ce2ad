/*
 * Shows profiles in a RecyclerView, one more_row per Customer with name, gender and a
 * Picasso-loaded picture. A tap goes through the row's ViewHolder. The holder takes its current
 * adapter position and, while the row is still bound, hands that position to the listener given to
 * setOnItemClickListener. The list and the listener are static, so every UsersAdapter and every
 * holder reads the ones set last.
 */
package tech.galvedex.supamamasug.mysupa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import tech.galvedex.supamamasug.R;
import tech.galvedex.supamamasug.intro.Customer;

/**
 * Provide views to RecyclerView with the users that can be asked to be partners.
 */
public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> {
    /**
     * Read directly at bind time, so a change to the list shows only after the adapter is
     * notified.
     */
    static private List<Customer> users_list;

    private static UsersAdapter.OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(UsersAdapter.OnItemClickListener listener) {
        mListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView username;
        public TextView gender;
        public ImageView logo;

        public ViewHolder(View v) {
            super(v);
            username = v.findViewById(R.id.title);
            gender = v.findViewById(R.id.sub_title);
            logo = v.findViewById(R.id.logo);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Taken at click time rather than bind time, so a row moved since binding still
                // reports its current index. NO_POSITION means the row is being removed or is not
                // yet laid out.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(position);
                }
            }
        }
    }

    public UsersAdapter(Context context, List<Customer> list) {
        users_list = list;
    }

    @Override
    public UsersAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.more_row, viewGroup, false);
        return new UsersAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.username.setText(users_list.get(position).getName());
        holder.gender.setText(users_list.get(position).getGender());
        Picasso.get().load(users_list.get(position).getImage_url()).fit().centerCrop().into(holder.logo);
    }

    @Override
    public int getItemCount() {
        return users_list.size();
    }
}
