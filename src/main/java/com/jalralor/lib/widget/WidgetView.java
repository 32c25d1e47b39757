/*
 * A vertical LinearLayout that hosts ListItem views and applies its own margin, divider and
 * description-gravity settings to each item when it is added. addItem and addItemBefore both place
 * the view through addItemToView, then set margins and hide the divider of an item that ends up
 * first or follows an EmphasisListItem. Lookups and removals walk the view tree, matching either a
 * plain view tag or the ListItem stored under the R.id.list_item key. validate walks descendant
 * views and fails on the first CheckEditView whose own validate returns false.
 */
package com.jalralor.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.jalralor.lib.utils.Res;
import com.jalralor.lib.view.CheckEditView;
import com.jalralor.xiaoqu.R;

public class WidgetView extends LinearLayout {

    /**
     * Horizontal margins given to each item added through addItemBefore; an EmphasisListItem and
     * its child get half of each by integer division, so 31 px becomes 15.
     */
    private int mLeftMargin;
    private int mRightMargin;
    /**
     * Passed to every added item's setDescriptionGravity; init sets it to Gravity.LEFT.
     */
    private int mDescriptionGravity;

    /**
     * Left margin for the divider of non-emphasis items; that divider's right margin reuses
     * mRightMargin.
     */
    private int mDividerLeftMargin;
    private int mSubDividerLeftMargin;

    public WidgetView(Context context) {
        super(context);
        init();
    }

    public WidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mLeftMargin = Res.getDimenPixelSize(R.dimen.item_left_margin);
        mRightMargin = Res.getDimenPixelSize(R.dimen.item_right_margin);
        mDescriptionGravity = Gravity.LEFT;

        mDividerLeftMargin = 0;
        mSubDividerLeftMargin = mLeftMargin;

        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The margin and gravity setters only change fields that addItemBefore reads, so they affect
     * items added afterwards, not items already in the layout.
     */
    public void setLeftMargin(int pixels) {
        mLeftMargin = pixels;
    }

    public void setRightMargin(int pixels) {
        mRightMargin = pixels;
    }

    public void setDividerLeftMargin(int pixels) {
        mDividerLeftMargin = pixels;
    }

    public void setSubDividerLeftMargin(int pixels) {
        mSubDividerLeftMargin = pixels;
    }

    /**
     * @param gravity Gravity.LEFT or Gravity.RIGHT...
     */
    public void setDescriptionGravity(int gravity) {
        mDescriptionGravity = gravity;
    }

    /**
     * A null anchor makes addItemToView call addView without an index, so the item is appended at
     * the end.
     */
    public ListItem addItem(ListItem listItem) {
        return addItemBefore(null, listItem);
    }

    /**
     * The view is inserted first so that getChildAt and getItemBefore already include it.
     */
    public ListItem addItemBefore(ListItem anchor, ListItem listItem) {
        listItem = addItemToView(this, anchor, listItem);
        // Emphasis items get halved margins and no divider margins; their child item, when
        // present, gets the same halved values.
        if (listItem instanceof EmphasisListItem) {
            listItem.setLeftMargin(mLeftMargin / 2);
            listItem.setRightMargin(mRightMargin / 2);

            ListItem child = ((EmphasisListItem) listItem).getChildItem();
            if (child != null) {
                child.setLeftMargin(mLeftMargin / 2);
                child.setRightMargin(mRightMargin / 2);
            }
        } else {
            listItem.setLeftMargin(mLeftMargin);
            listItem.setRightMargin(mRightMargin);
            listItem.setDividerLeftMargin(mDividerLeftMargin);
            listItem.setDividerRightMargin(mRightMargin);
            // getItemBefore only finds a predecessor among direct children after index 0; the
            // catch-all lets insertion go on when none exists.
            try {
                ListItem prev = getItemBefore(listItem);
                // An item placed directly after an EmphasisListItem shows no divider.
                if (prev instanceof EmphasisListItem) {
                    listItem.hideDivider();
                }
            } catch (Throwable e) {}
        }
        // Applies to both branches: whichever item sits at index 0 after insertion hides its
        // divider, e.g. addItemBefore(firstItem, x) makes x first.
        if (getChildAt(0) == listItem.getView()) {
            listItem.hideDivider();
        }
        listItem.setDescriptionGravity(mDescriptionGravity);
        return listItem;
    }

    /**
     * Sub-items go through GroupListItem.addSubListItem, so none of this layout's margins or
     * gravity are applied to them; any other parent, including null, throws
     * IllegalArgumentException.
     */
    public ListItem addItemTo(ListItem parent, ListItem listItem) {
        if (!(parent instanceof GroupListItem)) {
            throw new IllegalArgumentException("parent must be GroupListItem");
        }
        ((GroupListItem) parent).addSubListItem(listItem);
        return listItem;
    }

    /**
     * Removes every direct child view; the margin and gravity fields are left as they are.
     */
    protected void clearAllItems() {
        removeAllViews();
    }

    public boolean hasViewWithTag(Object tag) {
        View view = findViewWithTag(tag);
        return view != null;
    }

    /**
     * Removes the match from its own parent, which can be a nested group rather than this layout;
     * no match does nothing.
     */
    public void deleteViewWithTag(Object tag) {
        View view = findViewWithTag(tag);
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    /**
     * Finds a view by its plain tag, then returns the ListItem stored on it under R.id.list_item,
     * or null when either lookup finds nothing.
     */
    public ListItem findByTag(Object tag) {
        View view = findViewWithTag(tag);
        if (view != null) {
            Object listItem = view.getTag(R.id.list_item);
            if (listItem instanceof ListItem) {
                return (ListItem) listItem;
            }
        }
        return null;
    }

    /**
     * Matches the R.id.list_item keyed tag with equals, so an item's view can be removed from any
     * depth of the tree.
     */
    public void removeItem(ListItem listItem) {
        View view = findViewForListItem(listItem);
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    public boolean validate() {
        return rValidate(this);
    }

    /**
     * Depth-first walk that returns false at the first CheckEditView whose validate fails; a
     * CheckEditView's children are not visited and plain views count as valid.
     */
    public static boolean rValidate(View view) {
        try {
            if (view instanceof CheckEditView) {
                if (!((CheckEditView) view).validate()) {
                    return false;
                }
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    boolean result = rValidate(((ViewGroup) view).getChildAt(i));
                    if (!result) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {}
        return true;
    }

    /**
     * Compares direct children only: with children [A, B, C] and listItem on C, the match at i + 1
     * = 2 sets itemBeforeView to B, and B's ListItem is returned.
     */
    private ListItem getItemBefore(ListItem listItem) {
        ListItem itemBefore = null;
        if (listItem != null) {
            int childCount = getChildCount();
            View itemBeforeView = null;
            if (childCount > 0) {
                View view = listItem.getView();
                for (int i = 0; i < childCount - 1; i++) {
                    View childView = getChildAt(i + 1);
                    if (childView == view) {
                        itemBeforeView = getChildAt(i);
                    }
                }
                itemBefore = (ListItem) itemBeforeView.getTag(R.id.list_item);
            }
        }
        return itemBefore;
    }

    private ListItem addItemToView(ViewGroup viewGroup, ListItem listItem) {
        return addItemToView(viewGroup, null, listItem);
    }

    /**
     * Finds the anchor's index and inserts there, pushing the anchor down: with [A, B, C] and
     * anchor B, i stops at 1 giving [A, new, B, C]. An anchor that is not found leaves i at the
     * child count, so the view is appended.
     */
    private ListItem addItemToView(ViewGroup viewGroup, ListItem beforeItem, ListItem listItem) {
        if (beforeItem != null) {
            View beforeView = beforeItem.getView();
            int i = 0;
            while (i < viewGroup.getChildCount()) {
                View childView = viewGroup.getChildAt(i);
                if (childView == beforeView) {
                    break;
                }
                i++;
            }
            viewGroup.addView(listItem.getView(), i);
        } else {
            viewGroup.addView(listItem.getView());
        }
        // Adding any item makes the container visible, even if it was hidden while empty.
        viewGroup.setVisibility(View.VISIBLE);
        return listItem;
    }

    private View findViewForListItem(ListItem listItem) {
        return rFindViewWithTag(this, R.id.list_item, listItem);
    }

    /**
     * Pre-order search: the view is tested before its children and the first match wins. A null
     * tag matches nothing, so the whole tree is walked and null is returned.
     */
    private View rFindViewWithTag(View view, int key, Object tag) {
        if (tag == null || !tag.equals(view.getTag(key))) {
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View child;
                    if ((child = rFindViewWithTag(((ViewGroup) view).getChildAt(i), key, tag)) != null) {
                        return child;
                    }
                }
            }
            return null;
        }
        return view;
    }
}
