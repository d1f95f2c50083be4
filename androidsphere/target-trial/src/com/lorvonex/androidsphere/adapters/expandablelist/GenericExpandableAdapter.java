package com.lorvonex.androidsphere.adapters.expandablelist;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.lorvonex.androidsphere.adapters.GEMGenericAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list of chapters: each chapter is a header row (an item of type TYPE_HEADER) followed by its child rows.
 * Only expanded chapters show their children; tapping a header expands or collapses it, and in
 * MODE_SINGLE_ITEM_EXPANDED expanding one chapter collapses the others.
 */
public abstract class GenericExpandableAdapter<T extends GenericExpandableAdapter.ExpandableListItem>
        extends GEMGenericAdapter<T> {

    public static final int TYPE_HEADER = 1000;

    public enum ExpandableListMode {
        MODE_SINGLE_ITEM_EXPANDED,
        MODE_MULTIPLE_ITEMS_EXPANDED
    }

    /** An item of the list: a header (TYPE_HEADER) or a child at a position in its chapter. */
    public static class ExpandableListItem {
        private final int itemType;
        public int chapterIndex;
        public int positionInChapter;

        public ExpandableListItem(int itemType) {
            this(itemType, -1, -1);
        }

        public ExpandableListItem(int itemType, int chapterIndex, int positionInChapter) {
            this.itemType = itemType;
            this.chapterIndex = chapterIndex;
            this.positionInChapter = positionInChapter;
        }

        public int getItemType() {
            return itemType;
        }
    }

    private final ExpandableListMode mode;
    /** The headers (by their index in the whole list) whose chapters are expanded. */
    private final Set<Integer> expanded = new HashSet<>();
    private final List<T> visibleItems = new ArrayList<>();

    public GenericExpandableAdapter(ExpandableListMode mode) {
        this.mode = mode;
    }

    public List<T> getVisibleItems() {
        return visibleItems;
    }

    @Override
    public void setItems(List<T> items) {
        setListItems(items);
        expanded.clear();
        updateVisibleItems();
        notifyDataSetChanged();
    }

    /** Expands the chapter of the nth header (0 is the first chapter). */
    public void expandItems(int headerNumber, boolean notify) {
        int header = headerPosition(headerNumber);
        if (header < 0) {
            return;
        }
        if (mode == ExpandableListMode.MODE_SINGLE_ITEM_EXPANDED) {
            expanded.clear();
        }
        expanded.add(header);
        updateVisibleItems();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /** Collapses the chapter of the nth header. */
    public void collapseItems(int headerNumber, boolean notify) {
        expanded.remove(headerPosition(headerNumber));
        updateVisibleItems();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public boolean isExpanded(int headerNumber) {
        return expanded.contains(headerPosition(headerNumber));
    }

    private int headerPosition(int headerNumber) {
        List<T> items = getListItems();
        int found = -1;
        for (int i = 0; items != null && i < items.size(); i++) {
            T item = items.get(i);
            if (item != null && item.getItemType() == TYPE_HEADER && ++found == headerNumber) {
                return i;
            }
        }
        return -1;
    }

    private void updateVisibleItems() {
        visibleItems.clear();
        List<T> items = getListItems();
        boolean show = true;
        for (int i = 0; items != null && i < items.size(); i++) {
            T item = items.get(i);
            if (item != null && item.getItemType() == TYPE_HEADER) {
                show = expanded.contains(i);
                visibleItems.add(item);
            } else if (show) {
                visibleItems.add(item);
            }
        }
    }

    /** The header number of the header shown at an adapter position. */
    private int headerNumberAt(int position) {
        T header = visibleItems.get(position);
        int number = -1;
        for (T item : visibleItems) {
            if (item != null && item.getItemType() == TYPE_HEADER) {
                number++;
            }
            if (item == header) {
                return number;
            }
        }
        return -1;
    }

    @Override
    protected T getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    /** A chapter header: a tap expands or collapses its chapter, and its arrow points down when expanded. */
    public abstract class HeaderViewHolder<H extends ExpandableListItem> extends GEMGenericViewHolder<H> {
        protected ImageView arrow;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bind(H data, int position) {
            final int headerNumber = headerNumberAt(position);
            if (arrow != null) {
                arrow.setRotation(isExpanded(headerNumber) ? 0f : -90f);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isExpanded(headerNumber)) {
                        collapseItems(headerNumber, true);
                    } else {
                        expandItems(headerNumber, true);
                    }
                }
            });
        }
    }
}
