/*
 * Inflates a scroll view holding a paged drag-and-drop grid and backs the grid with a
 * ShortcutPageAdapter built from the activity and that grid. It gives the grid the scroll view as
 * its container, this fragment as its click listener and the stored touch listener for its items.
 */
package cn.com.rallato.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.com.rallato.app.R;
import cn.com.rallato.app.activity.MainTouchListener;
import cn.com.rallato.ui.view.HackeyScrollView;
import cn.com.rallato.ii.view.pageddragdropgrid.DragDropGrid;

public class ConnectGrid extends Fragment implements View.OnClickListener {
    private DragDropGrid grid;
    ShortcutPageAdapter adapter;
    HackeyScrollView scrollView;
    MainTouchListener touchListener;

    @Override
    public void onClick(View v) {
        Toast.makeText(getActivity(), "Clicked View", Toast.LENGTH_SHORT).show();
        switch (v.getId()) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollView = (HackeyScrollView) inflater.inflate(R.layout.fragment_shortcut_page, container, false);
        grid = (DragDropGrid) scrollView.findViewById(R.id.dragDropGrid);
        adapter = new ShortcutPageAdapter(getActivity(), grid);
        grid.setAdapter(adapter);
        // The grid is told which scroll view encloses it, which is the same view it was looked up
        // in.
        grid.setContainer(scrollView);
        grid.setOnClickListener(this);
        grid.setItemTouchListener(touchListener);
        return scrollView;
    }
}
