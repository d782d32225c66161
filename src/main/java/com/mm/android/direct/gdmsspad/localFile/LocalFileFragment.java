/*
 * Tab host for the local video and photo files. When its view is created, it loads path lists from
 * LocalFileManager, builds one video and one photo child fragment, shows the video one, and hides
 * the host activity's title: DoorActivity when the module is "DOOR", MainActivity otherwise. If
 * the photo lists come back empty, an async QueryFilesTask reloads them. While that task runs,
 * mIsQueryData stops the photo tab from switching, and mNeedGoPhoto records a pending request that
 * the task's callback carries out. A static instance is set on resume and cleared on destroy.
 */
package com.mm.android.direct.gdmsspad.localFile;

import android.app.Activity;
import android.content.Intent;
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
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.localFile.task.QueryFilesTask;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.common.baseClass.BaseTabFragment;

import java.util.ArrayList;

public class LocalFileFragment extends BaseTabFragment{
	/**
	 * Holds the first resumed instance; onResume fills it only while it is null, and onDestroy
	 * clears it.
	 */
	public static LocalFileFragment instance = null;
	/**
	 * True after the photo tab was tapped last, so the query callback knows to show the photos.
	 */
	private boolean mNeedGoPhoto = false;
	/**
	 * True from just before the photo query starts until its callback runs; it blocks switching to
	 * the photo tab meanwhile.
	 */
	private boolean mIsQueryData = false;
	private ArrayList<String> mThumbs;
	private ArrayList<String> mVideos;
	private ArrayList<String> mPhotos;
	private ArrayList<String> mPhotoThumbs;
	/**
	 * Starts empty, so with no arguments the MainActivity branches are taken.
	 */
	private String mModule = "";
	private Fragment videoFragment;
    private Fragment picFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected View onCreateTabView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.localfile_fragment_layout, container, false);
		initDate();
		initViewElement(rootView);
		switchContent(videoFragment);
		// The module decides which activity type the host is cast to.
		if(mModule.equals("DOOR"))
			((DoorActivity) getActivity()).hideTitle();
		else
			((MainActivity) getActivity()).hideTitle();
		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 113, whichever child fragment is showing is taken out of edit mode.
		if(requestCode == 113)
		{
			Fragment fragment = getChildFragmentManager().findFragmentById(R.id.right_fragment);
			if(fragment != null && fragment instanceof LocalFilePicFragment)
			{
				if(((LocalFilePicFragment)fragment).getEditMode())
					((LocalFilePicFragment)fragment).setEditMode(false);
			}
			if(fragment != null && fragment instanceof LocalFileVideoFragment)
			{
				if(((LocalFileVideoFragment)fragment).getEditMode())
					((LocalFileVideoFragment)fragment).setEditMode(false);
			}
		}
	}
	
	@Override
	public void handleMessege(Message msg) {}
	
	private void initDate() {
		Bundle bundle = getArguments();
		if(bundle != null)
		{
			mModule = getArguments().getString("LocalFileModule");
			// The module is handed to the manager before updateData, so the refresh runs with it
			// set.
			LocalFileManager.get(getActivity()).setModule(mModule);
		}
        LocalFileManager.get(getActivity()).updateData();
        mThumbs = LocalFileManager.get(getActivity()).getVideoThumbPaths();
        mVideos = LocalFileManager.get(getActivity()).getVideoPicPaths();
        // A second, video-only refresh runs if either list is null or the thumbnail list is empty.
        if (mThumbs == null || mVideos == null || mThumbs.size() == 0)
        {
            LocalFileManager.get(getActivity()).updateVideoData();
            mThumbs = LocalFileManager.get(getActivity()).getVideoThumbPaths();
            mVideos = LocalFileManager.get(getActivity()).getVideoPicPaths();
        }

        mPhotos = LocalFileManager.get(getActivity()).getPhotoPaths();
        mPhotoThumbs = LocalFileManager.get(getActivity()).getPhotoThumbsPath();
        // Here photos load asynchronously instead of through a blocking refresh.
        if (mPhotos == null || mPhotoThumbs == null || mPhotos.size() == 0 || mPhotoThumbs.size() == 0)
        {
            QueryFilesTask task = new QueryFilesTask(LocalFileManager.get(getActivity()), "photo", new QueryFilesTask.OnFilePathsUpdated() {
                @Override
                public void onFilePathUpdated() {
                    mIsQueryData = false;
                    mPhotos = LocalFileManager.get(getActivity()).getPhotoPaths();
                    mPhotoThumbs = LocalFileManager.get(getActivity()).getPhotoThumbsPath();
                    // Rebuilds the photo fragment from the fresh lists, and shows it only if the
                    // user already asked for the photo tab.
                    picFragment = LocalFilePicFragment.createInstance(getActivity(), mPhotos, mPhotoThumbs);
                    if (mNeedGoPhoto)
                    {
                        switchContent(picFragment);
                    }
                }
            });
            // Set before execute, so a tab tap that arrives while the task runs sees the query as
            // pending.
            mIsQueryData = true;
            task.execute();
        }
        videoFragment = LocalFileVideoFragment.createInstance(getActivity(), mVideos, mThumbs);
        // While a query is pending, this fragment holds the lists from before the query; the
        // callback replaces it.
        picFragment = LocalFilePicFragment.createInstance(getActivity(), mPhotos, mPhotoThumbs);
	}
	
	@Override
	public void onResume() {
		super.onResume();
        if(instance == null)
            instance = this;
	}
	
	@Override
	public void onDestroyView() {
		// Restores the title hidden in onCreateTabView, picking the activity the same way.
		if(mModule.equals("DOOR"))
			((DoorActivity) getActivity()).showTitle();
		else
			((MainActivity) getActivity()).showTitle();
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        if(instance != null)
            instance = null;
        System.gc();
	}
	
	private void initViewElement(View view) {
		initTitle();
	}
	
	private void initTitle() {
		title_left = (ImageView) rootView.findViewById(R.id.title_left);
		title_left.setImageResource(R.drawable.common_title_menu);
		title_right = (ImageView) rootView.findViewById(R.id.title_right);
		title_right.setImageResource(R.drawable.common_title_edit);
		tab_One = (ImageView) rootView.findViewById(R.id.tag_video);
		tab_Two = (ImageView) rootView.findViewById(R.id.tag_photo);
	}
	
	/**
	 * Resets the title to its non-edit look before swapping children. Unlike
	 * GridBaseFragment.switchContent, this adds nothing to the back stack.
	 */
	private void switchContent(Fragment fragment) {
		title_left.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.title_left_ex).setVisibility(View.GONE);
		title_right.setImageResource(R.drawable.common_title_edit);
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
	    fragmentTransaction.replace(R.id.right_fragment, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	private void hindMainMenu() {
		Activity act = getActivity();
		if(act != null && act instanceof MainActivity) {
			((MainActivity)act).hideMainMenu();
		}
	}

	@Override
	protected void onLeftButtonClick(View v) {
		// The left title button is forwarded to whichever host activity type is present.
		Activity act = getActivity();
		if(act != null && act instanceof MainActivity) {
			((MainActivity)act).onTitleLeftClick(v);
		}
		else if(act != null && act instanceof DoorActivity) {
			((DoorActivity)act).onTitleLeftClick(v);
		}
	}
	
	@Override
	protected void onRightButtonClick(View v) {
		hindMainMenu();
	}

	@Override
	protected void showOneFragment(View v) {
		if (UIUtility.isFastDoubleClick(v.getId())) {
    		return;
    	}
		hindMainMenu();
		mNeedGoPhoto = false;
		switchContent(videoFragment);
	}

	@Override
	protected void showTwoFragment(View v) {
		if (UIUtility.isFastDoubleClick(v.getId())) {
    		return;
    	}
		hindMainMenu();
		mNeedGoPhoto = true;
		// While the query runs, the tap only sets mNeedGoPhoto; the query callback does the
		// switch.
		if (!mIsQueryData)
        {
			switchContent(picFragment);
        }
	}
	
}
