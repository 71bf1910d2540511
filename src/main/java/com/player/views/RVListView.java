/*
 * RecyclerView that installs a vertical, non-reversed LinearLayoutManager in its constructor, so
 * layouts that use it need no manager set in code.
 */
package com.player.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 纵向列表。
 */
public class RVListView extends RecyclerView {
    public RVListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }
}
