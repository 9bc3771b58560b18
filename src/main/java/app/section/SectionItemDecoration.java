/*
 * Leaves a one-pixel gap under each row and paints a light gray line into it.
 */
package app.section;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a one-pixel divider under each row of a list; under the last row only if drawLast is set.
 */
public class SectionItemDecoration extends RecyclerView.ItemDecoration {

    public final Paint paint = new Paint();
    public final boolean drawLast;

    public SectionItemDecoration(Context context, boolean drawLast) {
        this.drawLast = drawLast;
        paint.setColor(Color.LTGRAY);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every row gets the offset, the last one included, so a blank pixel stays under the last
        // row even when drawLast is false.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The row's adapter position is compared with the state's item count, not with its
            // index among the children. With 5 items, the row at position 4 is skipped wherever it
            // sits on screen.
            if (!drawLast && parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, paint);
        }
    }
}
