/*
 * Stand-in for the ActionBar-PullToRefresh library: the chained setup that names the pullable
 * children of a PullToRefreshLayout and its listener.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static class SetupWizard {
        private boolean mAll;
        private int[] mIds;
        private View[] mViews;
        private OnRefreshListener mListener;

        /** Every child of the layout, as it is at setup. */
        public SetupWizard allChildrenArePullable() {
            mAll = true;
            return this;
        }

        /** Views found by id under the layout; an id that finds none adds nothing. */
        public SetupWizard theseChildrenArePullable(int... viewIds) {
            mIds = viewIds;
            return this;
        }

        public SetupWizard theseChildrenArePullable(View... views) {
            mViews = views;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            List<View> pullable = new ArrayList<View>();
            if (mAll) {
                for (int i = 0; i < layout.getChildCount(); i++) {
                    pullable.add(layout.getChildAt(i));
                }
            }
            if (mIds != null) {
                for (int id : mIds) {
                    View v = layout.findViewById(id);
                    if (v != null) {
                        pullable.add(v);
                    }
                }
            }
            if (mViews != null) {
                for (View v : mViews) {
                    pullable.add(v);
                }
            }
            layout.setup(pullable, mListener);
        }
    }
}
