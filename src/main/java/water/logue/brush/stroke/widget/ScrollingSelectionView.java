package water.logue.brush.stroke.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView based list that scrolls and snaps to a single centered item.
 */
public class ScrollingSelectionView extends RecyclerView {
    private static final String TAG = ScrollingSelectionView.class.getSimpleName();

    private CenteredLayoutManager layoutManager;

    public ScrollingSelectionView(Context context) {
        this(context, null);
    }

    public ScrollingSelectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollingSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registers the internal listener through super, because this class's own
        // setOnScrollListener only stores the caller's listener. SelectionScrollListener then
        // forwards events to that stored listener.
        super.setOnScrollListener(internalScrollListener);
        // Horizontal, not reversed.
        layoutManager = new CenteredLayoutManager(this, context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }

    /**
     * Uses the view's own coordinates, as its children's positions do: width 200 gives 100.
     */
    public int getCenter() {
        return getWidth() / 2;
    }

    ItemTransformer viewTransformer;
    RecyclerView.OnScrollListener scrollListener;
    RecyclerView.OnScrollListener internalScrollListener = new SelectionScrollListener(this);

    /**
     * Adds spacing so that the first and last items can be centered.
     */
    public void snapToCenter() {
        addItemDecoration(new CenterItemDecoration(this));
    }

    /**
     * Does not register the listener. The internal listener calls it after its own handling.
     */
    @Override
    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Sets a {@link ItemTransformer} implementation to be called during scrolling that
     * allows you to transform the visual appearance of items as they move away from center.
     *
     * @param viewTransformer your {@link ItemTransformer} implementation
     */
    public void setViewTransformer(ItemTransformer viewTransformer) {
        this.viewTransformer = viewTransformer;
    }
}
