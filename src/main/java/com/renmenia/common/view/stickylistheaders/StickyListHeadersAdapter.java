package com.renmenia.common.view.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A ListAdapter that also supplies header views. getHeaderId ties each item position to a header,
 * and getHeaderView builds the view shown for that header.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * Get a View that displays the header data at the specified position in the
     * data set.
     * 
     * @param position The position of the header view to return.
     * @param convertView The old view to reuse, if possible.
     * @param parent The parent that this view will eventually be attached to.
     * @return a View corresponding to the header at the specified position
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Return the header id associated with the specified position.
     * @param position The position of the item.
     * @return the header id for the item at the specified position
     */
    public long getHeaderId(int position);
}
