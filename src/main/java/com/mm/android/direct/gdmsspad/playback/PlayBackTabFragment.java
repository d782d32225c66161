/*
 * Hosts the playback tab: it inflates a layout with two tab icons and a content area, and hides
 * the main activity's title while attached, restoring it in onDetach. The two tab callbacks each
 * swap a new child fragment into fragment_content, either playback or image playback. The child is
 * remembered so activity results can be forwarded to whichever one was shown last.
 */
package com.mm.android.direct.gdmsspad.playback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.R;
import com.mm.common.baseClass.BaseTabFragment;

public class PlayBackTabFragment extends BaseTabFragment {

    private MainActivity activity;

    private Fragment currentFragment;

    @Override
    protected View onCreateTabView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.playback_tab_layout, container, false);

        initTitle();

        // The cast requires the host to be MainActivity; the reference is kept for the title calls
        // in onLeftButtonClick and onDetach.
        activity = (MainActivity) getActivity();
        activity.hideTitle();
        return rootView;
    }

    private void initTitle() {
        title_left = (ImageView) rootView.findViewById(R.id.title_left);
        title_right = (ImageView) rootView.findViewById(R.id.title_right);
        // The right title button is hidden, which matches the empty onRightButtonClick.
        title_right.setVisibility(View.GONE);
        tab_One = (ImageView) rootView.findViewById(R.id.tag_video);
        tab_Two = (ImageView) rootView.findViewById(R.id.tag_photo);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires that showOneFragment or showTwoFragment has already run, since currentFragment
        // is assigned only there.
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void handleMessege(Message msg) {

    }

    @Override
    protected void onRightButtonClick(View view) {

    }

    @Override
    protected void onLeftButtonClick(View view) {
        activity.onTitleLeftClick(view);
    }

    @Override
    protected void showOneFragment(View view) {
        currentFragment = new PlaybackFragment();
        // Each tap builds a fresh child, and replace() removes the previous one, so no child state
        // carries over a tab switch.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_content, currentFragment);
        ft.commit();
    }

    @Override
    protected void showTwoFragment(View view) {
        currentFragment = new PlaybackImageFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_content, currentFragment);
        ft.commit();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity.showTitle();
    }
}
