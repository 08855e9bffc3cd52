package com.mibelor.maid.download;

import android.content.Context;
import android.view.View;

/** Typed child lookups under a root view. */
public class ViewFinder {

    public static ViewFinder from(Context context) {
        return new ViewFinder();
    }

    public static ViewFinder create(Context context) {
        return new ViewFinder();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id, View root) {
        return (T) root.findViewById(id);
    }

    public <T extends View> T findView(int id, View root) {
        return find(id, root);
    }

    /** Finds the view and tags it, so one click handler can tell the views apart by tag. */
    public <T extends View> T find(View root, int id, int tag) {
        T view = find(id, root);
        view.setTag(tag);
        return view;
    }
}
