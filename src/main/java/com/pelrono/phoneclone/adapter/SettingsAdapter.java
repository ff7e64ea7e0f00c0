/*
 * Fills a RecyclerView with a fixed list of five settings rows, each an icon and a label picked by
 * position from two parallel resource arrays. onCreateViewHolder inflates the row layout and
 * onBindViewHolder sets the label and icon for a position. Each holder passes row taps, with the
 * row's position, to the ClickListener given to setClickListener.
 */
package com.pelrono.phoneclone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrono.phoneclone.R;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsHolder>{
    /**
     * Parallel to text: index i of both arrays makes one row, so the two must keep the same length
     * and order, and getItemCount reads only text.
     */
    private int[] icons = {R.drawable.mail, R.drawable.light, R.drawable.phone_book,
            R.drawable.trash, R.drawable.logout};

    private int[] text = {R.string.email_settings, R.string.login_settings, R.string.contacts_settings,
            R.string.account_settings, R.string.logout};

    /**
     * Every row tap calls this without a null check, so it must be set before rows can be tapped.
     */
    public ClickListener clickListener;

    private Context context;
    private LayoutInflater layoutInflater;

    public interface ClickListener {
        void onClick(View v, int position);
    }

    public SettingsAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public SettingsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.settings_item, parent, false);
        return new SettingsHolder(view);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(SettingsHolder holder, int position) {
        // Position 0 shows the email_settings string with the mail icon, and position 4 shows the
        // logout string with the logout icon.
        holder.title.setText(context.getString(text[position]));
        holder.image.setImageResource(icons[position]);
    }

    @Override
    public int getItemCount() {
        return text.length;
    }

    public class SettingsHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;

        public SettingsHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.settings_icon);
            title = (TextView) itemView.findViewById(R.id.settings_title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(v, getPosition());
                }
            });


        }
    }
}
