/*
 * A ListView subclass with no behaviour of its own: each of its four constructors passes its
 * arguments straight to the matching ListView constructor, so it can be built in code or inflated
 * from XML, with or without a style.
 */
package uk.co.lanvino.besun;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomDraggableListView extends ListView {

    public CustomDraggableListView(Context context) {
        super(context);
    }

    public CustomDraggableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDraggableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomDraggableListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
