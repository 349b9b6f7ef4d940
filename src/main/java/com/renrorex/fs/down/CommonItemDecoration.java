/*
 * A RecyclerView decoration that gives every item fixed left, right and top spacing. The top space
 * is dropped for the adapter's first item, so the list starts flush.
 */
package com.renrorex.fs.down;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CommonItemDecoration extends RecyclerView.ItemDecoration {
    private int left,right,spaceOfvertical;

    public CommonItemDecoration(int left, int right, int spaceOfvertical) {
        setTop(left,right,spaceOfvertical);
    }

    /**
     * The new values are used the next time item offsets are computed.
     */
    public void setTop(int left, int right, int spaceOfvertical) {
        this.left = left;
        this.right = right;
        this.spaceOfvertical = spaceOfvertical;
    }
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = left;
        outRect.right = right;
        outRect.top = spaceOfvertical;
        // The check uses the adapter position. An item still being added or removed may not report
        // position 0, and then it gets the normal top space.
        if (parent.getChildAdapterPosition(view) == 0) {//第一项不留空
            outRect.top = 0;
        }
    }

}
