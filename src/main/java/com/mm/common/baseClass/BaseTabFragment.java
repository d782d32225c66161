package com.mm.common.baseClass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Fragment with a title (left and right buttons) and two tabs. The subclass builds the view and
 * sets the four views in onCreateTabView; this class wires their clicks and shows tab one first.
 */
public abstract class BaseTabFragment extends BaseFragment {
    protected View      rootView;
    protected ImageView title_left;
    protected ImageView title_right;
    protected ImageView tab_One;
    protected ImageView tab_Two;

    protected abstract View onCreateTabView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void onLeftButtonClick(View view);

    protected abstract void onRightButtonClick(View view);

    protected abstract void showOneFragment(View view);

    protected abstract void showTwoFragment(View view);

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateTabView(inflater, container, savedInstanceState);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == title_left) {
                    onLeftButtonClick(v);
                } else if (v == title_right) {
                    onRightButtonClick(v);
                } else {
                    selectTab(v);
                }
            }
        };
        for (View v : new View[] { title_left, title_right, tab_One, tab_Two }) {
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }
        if (tab_One != null) {
            selectTab(tab_One);
        }
        return view;
    }

    /**
     * Marks the tab selected (the other one not) and shows its fragment.
     */
    private void selectTab(View tab) {
        tab_One.setSelected(tab == tab_One);
        if (tab_Two != null) {
            tab_Two.setSelected(tab == tab_Two);
        }
        if (tab == tab_One) {
            showOneFragment(tab);
        } else {
            showTwoFragment(tab);
        }
    }
}
