/*
 * Lets the user reorder list rows by dragging them. The touch listener picks up a row and records
 * a bitmap snapshot of it. The decoration draws that snapshot following the finger. On release the
 * drop slot is counted from the rows on screen. The touch handlers and onDrawOver share
 * selectedPosition, the bitmap and its offsets, and a selectedPosition of NO_POSITION means no
 * drag is active. The instance has to be added to the RecyclerView both as an item decoration and
 * as an item touch listener, and the listener from getScrollListener is added separately.
 */
package uk.co.lanvino.besun;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reorders RecyclerView rows by drag. A touch that goes down within the left drag area of a row
 * picks the row up; the decoration draws it floating under the finger while the other rows stay
 * put. On release the row's new position is worked out from where it was dropped.
 */
public class DragSortRecycler extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnItemMovedListener {
        /**
         * newPos indexes the list after the row at oldPos has been removed from it.
         */
        void onItemMoved(int oldPos, int newPos);
    }

    /**
     * Width in pixels, from the list's left edge, in which a down event starts a drag. With the
     * default of 0, only a touch at x ≤ 0 qualifies.
     */
    private int leftDragArea = 0;
    /**
     * Multiplied by 255 when drawing, so the default of 0.5 gives a paint alpha of 127.
     */
    private float floatingAlpha = 0.5f;
    private OnItemMovedListener moveListener;

    private int selectedPosition = RecyclerView.NO_POSITION;
    private Bitmap floatingRow;
    private int floatingLeft;
    private float floatingTop;
    /**
     * Distance from the row's top to the finger at pickup. It keeps the snapshot from jumping so
     * that its top sits under the finger.
     */
    private float touchOffset;
    private final Paint paint = new Paint();

    public void setLeftDragArea(int px) {
        leftDragArea = px;
    }

    public void setFloatingAlpha(float alpha) {
        floatingAlpha = alpha;
    }

    public void setOnItemMovedListener(OnItemMovedListener listener) {
        moveListener = listener;
    }

    /**
     * While a row is dragged, a scroll redraws it, so it stays under the finger.
     */
    public RecyclerView.OnScrollListener getScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (selectedPosition != RecyclerView.NO_POSITION) {
                    recyclerView.invalidate();
                }
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Once a drag is active, every event is claimed so that onTouchEvent receives the moves
        // and the release.
        if (selectedPosition != RecyclerView.NO_POSITION) {
            return true;
        }
        // Only a down event inside the drag area starts a drag; every other gesture passes through
        // to the rows untouched.
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN || e.getX() > leftDragArea) {
            return false;
        }
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        int position = row == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(row);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        selectedPosition = position;
        // Snapshot of the row as it looks now. The real row stays in place and onDrawOver draws
        // the snapshot over the list.
        floatingRow = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatingRow));
        floatingLeft = row.getLeft();
        floatingTop = row.getTop();
        touchOffset = e.getY() - row.getTop();
        rv.invalidate();
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (selectedPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // Keeps the finger at the same point of the snapshot. For example, a row picked up 20 px
        // below its top with the finger now at y=300 is drawn with its top at 280.
        floatingTop = e.getY() - touchOffset;
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int oldPos = selectedPosition;
            // The drop is judged by the snapshot's middle, not by the finger. The height has to be
            // read before floatingRow is cleared below.
            int newPos = getDropPosition(rv, floatingTop + floatingRow.getHeight() / 2f);
            // Cleared before notifying, so the listener sees no drag in progress and the next draw
            // shows no snapshot.
            selectedPosition = RecyclerView.NO_POSITION;
            floatingRow = null;
            // A cancel ends the drag without reporting a move, and an unchanged position reports
            // nothing.
            if (action == MotionEvent.ACTION_UP && newPos != oldPos && moveListener != null) {
                moveListener.onItemMoved(oldPos, newPos);
            }
        }
        rv.invalidate();
    }

    /**
     * The number of other rows whose middle lies above the dropped row's middle: the position in
     * the list without the dragged row.
     */
    private int getDropPosition(RecyclerView rv, float dropMiddle) {
        // Example with London, Paris and Tokyo at positions 0 to 2, all visible, and London
        // dropped below Tokyo. At i=0 the position is 0, which is not above 0, so the count starts
        // at 0. The selected row is skipped, and the middles of Paris and Tokyo both lie above the
        // drop, so the result is 2.
        int above = 0;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            int position = rv.getChildAdapterPosition(child);
            // Example of the first-row seeding: if the first visible row is at position 5 and the
            // dragged row is at 2, there are 4 other rows hidden above, so the count starts at 4.
            if (i == 0) {
                // Rows scrolled out above the first visible one are above as well.
                above = position > selectedPosition ? position - 1 : position;
            }
            if (position != selectedPosition && (child.getTop() + child.getBottom()) / 2f < dropMiddle) {
                above++;
            }
        }
        return above;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (floatingRow != null) {
            // The alpha is recomputed on every draw, so a setFloatingAlpha call takes effect even
            // in the middle of a drag.
            paint.setAlpha((int) (floatingAlpha * 255));
            c.drawBitmap(floatingRow, floatingLeft, floatingTop, paint);
        }
    }
}
