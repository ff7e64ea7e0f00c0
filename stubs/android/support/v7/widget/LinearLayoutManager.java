package android.support.v7.widget;

import android.content.Context;

/** Stand-in for the support library's LinearLayoutManager: RecyclerView's stand-in lays rows out vertically itself. */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
