/*
 * Settings screen with one checkbox image that shows and toggles a stored opt-in flag. onCreate
 * reads the flag from SharedPreferUtility before the view is built, and initCheckBox then draws
 * the checkbox as selected to match. Turning the flag on goes through a confirm dialog, while
 * turning it off saves at once. The title's back button finishes the host activity.
 */
package com.mm.controller.userexperience;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.common.baseClass.BaseFragment;
import com.mm.common.utility.SharedPreferUtility;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;
import com.mm.logic.Logic;
import com.mm.logic.R;

public class UserExperienceFragment extends BaseFragment implements View.OnClickListener {
    private ImageView mCheckBox;
    /**
     * Mirrors the stored flag. It is loaded in initData and updated only by setFlurryEnable, so
     * onClick can branch on it without reading storage.
     */
    private boolean mIsOpen = false;

    @Override
    public void handleMessege(Message msg) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because initCheckBox uses mIsOpen to set the checkbox's
        // selected state.
        initData();
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the layout here directly rather than through onCreateChildView, which returns
        // null.
        View view = inflater.inflate(R.layout.user_experience_layout, container, false);
        initTitle(view);
        initCheckBox(view);
        return view;
    }

    private void exit() {
        getActivity().finish();
    }

    private void initData() {
        mIsOpen = SharedPreferUtility.enableFlurry(getActivity());
    }

    private void initTitle(View view) {
        CommonTitle title = (CommonTitle) view.findViewById(R.id.title);
        title.setTheme(CommonTitle.NORMAL_NO_DIVIDER);
        title.setLeftIcon(R.drawable.common_title_back);
        title.setLeftListener(new TitleClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        // Client type 0 shows the back arrow. Other types use INVISIBLE rather than GONE, so the
        // slot keeps its space and the title text does not shift.
        if (Logic.getClientType() == 0) {
            title.setLeftVisibility(View.VISIBLE);
        } else {
            title.setLeftVisibility(View.INVISIBLE);
        }
        title.setTitleText(getString(R.string.user_experience));
    }

    private void initCheckBox(View view) {
        mCheckBox = (ImageView) view.findViewById(R.id.user_experience_checkbox);
        mCheckBox.setOnClickListener(this);
        mCheckBox.setSelected(mIsOpen);
    }

    /**
     * Saves the flag first, then updates the checkbox and the field, so what is shown and what is
     * stored stay in step.
     */
    private void setFlurryEnable(boolean enable) {
        SharedPreferUtility.setFlurryEnable(getActivity(), enable);
        mCheckBox.setSelected(enable);
        mIsOpen = enable;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_experience_checkbox) {
            if (!mIsOpen) {
                // Enabling asks for confirmation first; disabling applies at once
                new AlertDialog.Builder(getContext())
                .setMessage(R.string.user_experience_alert)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog only opens when mIsOpen is false, so !mIsOpen here is true
                        // and the flag is turned on. For example, false becomes true and the
                        // checkbox becomes selected. Cancel passes a null listener and changes
                        // nothing.
                        setFlurryEnable(!mIsOpen);
                    }
                }).show();
            }
            else {
                // Here mIsOpen is true, so this turns the flag off with no dialog.
                setFlurryEnable(!mIsOpen);
            }
        }
    }

}
