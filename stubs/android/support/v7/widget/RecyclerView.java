package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the support library's RecyclerView: a vertical view group that creates, binds and
 * shows one row per adapter item, all at once.
 */
public class RecyclerView extends LinearLayout {

    private LayoutManager layoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Unlike the library, which binds only on-screen rows through its layout manager, this stub
     * binds every item at once and never uses the layout manager.
     */
    public <VH extends ViewHolder> void setAdapter(Adapter<VH> adapter) {
        removeAllViews();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            VH holder = adapter.onCreateViewHolder(this, 0);
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(android.view.ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
    }
}
