/*
 * Item decoration that works out each cell's margins from its adapter position alone. The column
 * is the position modulo the span count, and the first row is every position below the span count.
 */
package eu.ralvara.app.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal spacing between the cells of a grid with spanCount columns. With includeEdge the spacing
 * is also put around the outer edges of the grid; without it only between cells.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpanCount;
    private final int mSpacing;
    private final boolean mIncludeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        mSpanCount = spanCount;
        mSpacing = spacing;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % mSpanCount;

        // Each column gets its share of the spacing on either side, so all cells keep the same
        // width. Example: 2 columns, 4 px, no edge: column 0 gets 0/2 px, column 1 gets 2/0 px.
        if (mIncludeEdge) {
            // With edges, 2 columns and 4 px: column 0 gets left 4 and right 2, column 1 gets left
            // 2 and right 4. The gap between the cells is 2 + 2 = 4, the same as the outer
            // margins.
            outRect.left = mSpacing - column * mSpacing / mSpanCount;
            outRect.right = (column + 1) * mSpacing / mSpanCount;
            // Only the first row gets top spacing. Every row gets bottom spacing, and that also
            // separates the rows.
            if (position < mSpanCount) {
                outRect.top = mSpacing;
            }
            outRect.bottom = mSpacing;
        } else {
            outRect.left = column * mSpacing / mSpanCount;
            outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
            // Without edges, every row except the first gets top spacing, and that is the only
            // space between rows.
            if (position >= mSpanCount) {
                outRect.top = mSpacing;
            }
        }
    }
}
