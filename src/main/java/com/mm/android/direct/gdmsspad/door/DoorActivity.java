/*
 * Hosts the door-access section: a title bar, a slide-in side menu and one content area whose
 * fragment is swapped by function number. Menu rows live in mDataList as maps holding an "id" and,
 * for real entries, a "title" and an "image"; the init*Menu methods refill that list, the inner
 * adapter draws it, and the item listener turns a tapped id into another menu level, a
 * gotoFragment call (ids 21–24 open fragments 1–4) or a settings action. mCurrentFunID is shared
 * by the listener, hideMainMenu, handleFragmentEvent and the adapter, which disables the row that
 * matches it. Launch and new intents choose the preview or event-list screen from the
 * "NoAnswerCall" extra and mark push messages as read, and password reset returns through
 * onActivityResult, ResetPwdTask and onResetPwdResult.
 */
package com.mm.android.direct.gdmsspad.door;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.DialogActivity;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.SplashCountrySelectActivity;
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.gdmsspad.door.devicemanager.DoorDeviceManageFragment;
import com.mm.android.direct.gdmsspad.door.eventmassage.DoorMessageFragment;
import com.mm.android.direct.gdmsspad.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.gdmsspad.help.AboutFragment;
import com.mm.android.direct.gdmsspad.help.HelpFragment;
import com.mm.android.direct.gdmsspad.list.ListFragmentManager;
import com.mm.android.direct.gdmsspad.localFile.LocalFileFragment;
import com.mm.android.direct.gdmsspad.localSetting.PasswordProtectionFragment;
import com.mm.buss.device.ResetPwdTask;
import com.mm.buss.login.LoginModule;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.baseClass.BaseFragmentActivity;
import com.mm.common.baseClass.IEventHandler;
import com.mm.common.widget.dialog.MyAlertDialog;
import com.mm.db.DeviceStrategy;
import com.mm.db.DeviceStrategyManager;
import com.mm.logic.Define;
import com.mm.logic.utility.SharedPreferUtility;
import com.mm.logic.utility.UIUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

/**
 * Acts as the sink for fragment events through handleFragmentEvent and as the listener that
 * ResetPwdTask reports to through onResetPwdResult.
 */
@SuppressLint("UseSparseArrays")
public class DoorActivity extends BaseFragmentActivity implements IEventHandler, ResetPwdTask.ResetPwdListener {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the activity being
     * destroyed, so a newer activity that has already registered itself is not wiped out by an
     * older one.
     */
    public static DoorActivity instance = null;

    private TextView mCenterTile;
    // 当前展示的Fragment
    private Fragment mCurrentFragment;
    /** 标题ImageView */
    private ImageView mTitleImage;
    /** 菜单列表ImageView */
    private ImageView mTitleLeft;
    /** 菜单列表 */
    private ListView mListView;
    /** 列表数据 */
    private List<Map<String, Object>> mDataList;
    /** 菜单列表 Adapter */
    private DoorFunctionListAdapter mAdapter;
    /**
     * Container of the side menu; it is the view that slides in and out, and a tap on it outside a
     * row closes the menu.
     */
    private View mListViewLy;
    /**
     * True only while the side menu is on screen; the back key and the title's left icon use it to
     * decide between opening and closing.
     */
    private boolean mIsFunctionShow = false;
    /**
     * Optional backdrop; showPopBg and hindPopBg check it for null because findViewById returns
     * null when the layout has no such view.
     */
    private View mPopWindowBg;
    /** 列表移动开启时动画 */
    private Animation mShowAnimation;
    /** 列表移动关闭时动画 */
    private Animation mHindAnimation;
    /** 当前显示菜单项 */
    private int mCurrentFunID;
    /**
     * Built on the main thread when the activity is constructed, so every delayed runnable here
     * runs on the UI thread; the 300 ms delays match the 300 ms menu animations.
     */
    private Handler mHandler = new Handler();
    private RelativeLayout mTitle;
    private ImageView mRightView;
    /** 冻屏遮罩 */
    private View mFreezeView;

    public static DoorActivity getInstance() {
        if (instance == null) {
            instance = new DoorActivity();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // instance is assigned only after super.onCreate, and before any fragment is created, so
        // fragments created later in this method can already reach the activity through it.
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.door_activity);

        // 初始化主控
        ListFragmentManager.getInstance(this).onChangeActivity(this);

        // initData must run before initUI, because initUI creates the adapter and attaches it to
        // the list view, and the adapter's getCount reads mDataList, which initData creates.
        initData();
        initUI();

        // The extra defaults to true, so an intent without it opens live preview (fragment 1, menu
        // id 21); false opens the event list (fragment 4, menu id 24). The whole extras bundle
        // becomes the fragment's arguments, and notifyDataSetChanged makes the adapter grey out
        // the newly current row.
        boolean isVto = getIntent().getBooleanExtra("NoAnswerCall", true);
        Bundle bundle = getIntent().getExtras();
        if (isVto) {
            gotoFragment(1, bundle);
            mCurrentFunID = 21;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            gotoFragment(4, bundle);
            mCurrentFunID = 24;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        // On a fresh activity mIsFunctionShow is still false, so this returns at once; it matters
        // in onNewIntent, where the menu may be open.
        hideMainMenu();

        // A push arrives with boolean "type" true and a "msg" whose part before the first "::" is
        // the message key; for "abc::xyz" the key is "abc", and a msg without "::" is used whole.
        // The password check runs only when neither the foreground nor the background flag is set.
        boolean isPushMessage = getIntent().getBooleanExtra("type", false);
        String msg = getIntent().getStringExtra("msg");
        if (isPushMessage && msg != null) {
            String key = msg.split("::")[0];
            DoorMessageManager.instance().readMessageByKey(getApplicationContext(), key);
            // 前后台判断
            boolean status_foreground = getIntent().getBooleanExtra("status_foreground", false);
            boolean status_background = getIntent().getBooleanExtra("status_background", false);
            if (status_foreground || status_background) {
                // do nothing

            } else {
                // 既不在前台也不在后台时进行密码保护校验
                checkOrPlay(msg);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records "DOOR" as the module in use, then re-checks the country choice every time the
        // activity returns to the front.
        SharedPreferUtility.setInMemoryPosition(getApplicationContext(), "DOOR");
        checkCountrySelect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanner started by goResetPwd returns here; a null data intent means nothing was
        // scanned and no request is sent.
        if (requestCode == AppDefine.IntentDefine.IntentCode.CAPTUER_REQUEST_CODE) {// 重置密码
            if (data != null) {
                onResetPwd(data);
            }
        }

        // A result code of 0 is Activity.RESULT_CANCELED; whichever screen returns it, including
        // the password dialog from checkOrPlay, a true "noinputpwd" extra closes this activity.
        if (resultCode == 0) {
            if (data != null) {
                boolean isNoInputPwd = data.getBooleanExtra("noinputpwd", false);
                if (isNoInputPwd) {
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    // 推送,程序保持当前界面时调用
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so that every later getIntent call reads the new push; routing
        // then repeats onCreate, but views are not rebuilt and the password check is skipped.
        super.onNewIntent(intent);
        setIntent(intent);

        // 初始化主控
        ListFragmentManager.getInstance(this).onChangeActivity(this);

        boolean isVto = getIntent().getBooleanExtra("NoAnswerCall", true);
        Bundle bundle = getIntent().getExtras();
        if (isVto) {
            gotoFragment(1, bundle);
            mCurrentFunID = 21;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            gotoFragment(4, bundle);
            mCurrentFunID = 24;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        hideMainMenu();

        boolean isPushMessage = getIntent().getBooleanExtra("type", false);
        String msg = getIntent().getStringExtra("msg");
        if (isPushMessage && msg != null) {
            String key = msg.split("::")[0];
            DoorMessageManager.instance().readMessageByKey(getApplicationContext(), key);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it first closes an open menu, and only with the menu hidden
        // does it ask whether to leave the app.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsFunctionShow) {
                hideMainMenu();
            } else {
                showConfirmDialog();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /** 返回按钮提示框 */
    private void showConfirmDialog() {
        // Confirming runs exit, which logs out and ends the process; cancelling leaves everything
        // as it is.
        showConfirmAndCancelDialog(this,R.string.common_msg_exit_app,new MyAlertDialog.OnClickListener() {
            @Override
            public void onClick(MyAlertDialog alertDialog,int which) {
                exit();
            }
        });
    }
    private void checkCountrySelect() {
        // An empty stored value means no country has been chosen yet, so the selector opens with
        // request code 3; its result only passes through the generic cancelled check in
        // onActivityResult.
        String isFirst = SharedPreferUtility.getIsFirstSelectCountry(this);
        if("".equals(isFirst)) {
            // 国家选择
            Intent i = new Intent();
            i.setClass(getApplicationContext(), SplashCountrySelectActivity.class);
            startActivityForResult(i, 3);
        }
    }
    /**
     * 密码保护校验
     * 
     * @param msg
     *            推送消息
     */
    private void checkOrPlay(String msg) {
        // Mode 0 is Context.MODE_PRIVATE. Protection is on only when "isOpen" equals 1; in any
        // other case nothing is shown. The stored password goes to the dialog activity, whose
        // outcome comes back through onActivityResult.
        SharedPreferences settings = getSharedPreferences("dss_password", 0);
        String password = settings.getString("password", null);
        if (settings.getInt("isOpen", 0) == 1) {
            // 是否程序开启了密码保护
            Intent i = new Intent();
            i.putExtra("type", DialogActivity.TYPE_PASSWORD);
            i.putExtra("password", password);
            i.setClass(getApplicationContext(), DialogActivity.class);
            startActivityForResult(i, AppDefine.IntentDefine.IntentCode.CHECK_PROTECTION_REQUEST_CODE);
        }
    }

    private void initData() {
        // The menu width is the slide distance: showing moves from -width to 0 and hiding from 0
        // to -width over 300 ms, so with a width of 300 px the panel starts and ends fully past
        // the left edge.
        int iWidth = getResources().getDimensionPixelOffset(R.dimen.common_menu_widrh);

        mShowAnimation = new TranslateAnimation(-iWidth, 0, 0, 0);
        mShowAnimation.setDuration(300);
        mHindAnimation = new TranslateAnimation(0, -iWidth, 0, 0);
        mHindAnimation.setDuration(300);

        // The list is created once; every menu builder clears and refills this same object, so the
        // adapter always reads the current rows without being replaced.
        mDataList = new ArrayList<>();

        initDoorMenu();
    }

    /** 门禁菜单 ： 第一级 */
    private void initDoorMenu() {
        // Door level: a header row with id -21 at index 0, which the adapter draws as "home" and
        // the click handler treats as a way back to the first level, followed by ids 21 to 24.
        if (mDataList != null) {
            mDataList.clear();

            // 菜单的标题
            Map<String, Object> map1 = new HashMap<>();
            map1.put("id", -21);

            // 菜单分割符
            Map<String, Object> map2 = new HashMap<>();
            map2.put("id", 0);

            mDataList.add(0, map1);

            Resources res = getResources();
            Map<String,Object> map;
            map = new HashMap<>();
            map.put("id", 21);
            map.put("title", res.getString(R.string.fun_preview));
            map.put("image", R.drawable.main_menu_livepreview);
            mDataList.add(map);
            map = new HashMap<>();
            map.put("id", 22);
            map.put("title", res.getString(R.string.fun_dev_manage));
            map.put("image", R.drawable.main_menu_device);
            mDataList.add(map);
            map = new HashMap<>();
            map.put("id", 23);
            map.put("title", res.getString(R.string.fun_local_files));
            map.put("image", R.drawable.main_menu_localfile);
            mDataList.add(map);
            map = new HashMap<>();
            map.put("id", 24);
            map.put("title", res.getString(R.string.fun_event_list));
            map.put("image", R.drawable.main_menu_pushconfig);
            mDataList.add(map);
        }
    }

    /** 更多设置 ： 第一级 */
    private void initMoreMenu() {
        // More level: the same -21 header, then ids 31 to 35; 32 and 35 start actions, while the
        // others open content screens.
        if (mDataList != null) {
            mDataList.clear();

            Resources res = getResources();

            // 更多设置
            Map<String, Object> map1 = new HashMap<>();
            map1.put("id", -21);

            // 密码保护
            Map<String, Object> map2 = new HashMap<>();
            map2.put("id", 31);
            map2.put("title", res.getString(R.string.local_cfg_pwd_protect));
            map2.put("image", R.drawable.menu_password_settings_n);

            // 密码重置
            Map<String, Object> map12 = new HashMap<>();
            map12.put("id", 32);
            map12.put("title", res.getString(R.string.more_reset_pwd));
            map12.put("image", R.drawable.menu_body_password_reset_n);

            // 帮助
            Map<String, Object> map3 = new HashMap<>();
            map3.put("id", 33);
            map3.put("title", res.getString(R.string.fun_help));
            map3.put("image", R.drawable.menu_body_help_n);

            // 关于
            Map<String, Object> map4 = new HashMap<>();
            map4.put("id", 34);
            map4.put("title", res.getString(R.string.help_title_about));
            map4.put("image", R.drawable.menu_body_about_n);

            // 清除国家
            Map<String, Object> map5 = new HashMap<>();
            map5.put("id", 35);
            map5.put("title", res.getString(R.string.more_clear_country));
            map5.put("image", R.drawable.menu_body_clear_n);

            mDataList.add(0, map1);
            mDataList.add(map2);
            mDataList.add(map12);
            mDataList.add(map3);
            mDataList.add(map4);
            mDataList.add(map5);
        }
    }

    /** 一级菜单 起到返回作用 */
    private void initFirstMenu() {
        // Top level: ids 11, 12 and 13 with no header; the adapter shows an arrow on these because
        // each leads to another screen or menu.
        if (mDataList != null) {
            mDataList.clear();

            Resources res = getResources();
            Map<String, Object> map;
            map = new HashMap<>();
            map.put("id", 11);
            map.put("title", res.getString(R.string.mian_menu_camera));
            map.put("image", R.drawable.menu_body_livepreview_n);
            mDataList.add(map);
            map = new HashMap<>();
            map.put("id", 12);
            map.put("title", res.getString(R.string.mian_menu_door));
            map.put("image", R.drawable.menu_body_door_n);
            mDataList.add(map);
            map = new HashMap<>();
            map.put("id", 13);
            map.put("title", res.getString(R.string.fun_more));
            map.put("image", R.drawable.menu_body_more_n);
            mDataList.add(map);
        }
    }

    /**
     * Devices are logged out and the name service is stopped before finish and System.exit(0),
     * since the process ends right after and nothing later would run.
     */
    private void exit() {
        // 登出设备
        LoginModule.instance().logOutAll();
        // 销毁联合查询服务
        INameSolution.instance().stopPreLoginService();
        finish();
        System.exit(0);
    }

    /**
     * Only gotoFragment calls this, so the help, about and password-protection screens do not
     * change mCurrentFragment.
     */
    public void setCurFragment(Fragment fragment) {
        mCurrentFragment = fragment;
    }

    /**
     * Opens the protection screen directly rather than through gotoFragment, so the title is set
     * here and the right icon is hidden by hand.
     */
    private void goPwdProtectionFragment() {
        mCenterTile.setText(getString(R.string.local_cfg_pwd_protect));
        mRightView.setVisibility(View.INVISIBLE);
        Fragment login = new PasswordProtectionFragment();
        switchFragment(login, R.id.content);
    }
    /** 密码重置 */
    private void goResetPwd() {
        // The scanner opens only in onGuarantee, once camera permission is held; closing or
        // denying the prompt does nothing. The scan result returns with CAPTUER_REQUEST_CODE and
        // is handled by onResetPwd.
        HiPermission.create(this).checkSinglePermission("android.permission.CAMERA", new PermissionCallback() {
            @Override
            public void onClose() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onDeny(String permission, int position) {
            }

            @Override
            public void onGuarantee(String permission, int position) {
                Intent intent = new Intent();
                intent.putExtra("type", "resetPwd");
                intent.setClass(DoorActivity.this, CaptureActivity.class);
                startActivityForResult(intent, AppDefine.IntentDefine.IntentCode.CAPTUER_REQUEST_CODE);
            }
        });

    }
    /** 帮助 */
    public void goHelpFragment() {
        // An empty argument bundle is attached before the fragment is placed into the content
        // area.
        mCenterTile.setText(getString(R.string.fun_help));
        mRightView.setVisibility(View.INVISIBLE);
        Fragment fragment = new HelpFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        switchFragment(fragment, R.id.content);
    }

    /** 关于 */
    public void goAboutFragment() {
        mCenterTile.setText(getString(R.string.help_title_about));
        mRightView.setVisibility(View.INVISIBLE);
        Fragment fragment = new AboutFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        switchFragment(fragment, R.id.content);
    }

    /** 清除国家 */
    private void goCountryClear() {
        // The dialog cannot be dismissed by back or an outside tap, so the user must pick confirm
        // or cancel; confirm resets all name-solution policies and then every stored device
        // strategy.
        new AlertDialog.Builder(this).setMessage(R.string.more_clear_country_confirm)
        .setCancelable(false).setPositiveButton(R.string.common_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // 恢复所有的name规则
                        LogHelper.i("nxw", "policy reset", null);
                        INameSolution.instance().resetAllPolicy();
                        onClearAllDevicePolicy();
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    // 清除所有设备的服务规则
    private void onClearAllDevicePolicy() {
        // Every stored strategy is updated by its serial number with the value 2; an empty list
        // leaves nothing to do.
        List<DeviceStrategy> deviceStrategies = DeviceStrategyManager.instance().getAllDeviceStrategy();
        for(int i = 0; i < deviceStrategies.size(); i ++) {
            DeviceStrategyManager.instance().updateDeviceStrategy(deviceStrategies.get(i).getSn(), 2);
        }
    }

    /** 密码重置 */
    private void onResetPwd(Intent data) {
        // The wait dialog stays up until onResetPwdResult hides it; the "request" extra carries
        // the scanned text that ResetPwdTask sends.
        showProgressDialog(R.string.common_msg_wait, false);
        String result = data.getStringExtra("request");
        LogHelper.i("nxw_scan_result", result, null);
        ResetPwdTask task = new ResetPwdTask(this, result.toString(), "Plus");
        task.execute();
    }

    /**
     * Maps fragment numbers 1–4 to new fragment instances; any other number returns null, which
     * gotoFragment then ignores. Only preview hides the right title icon; the others leave it as
     * it was.
     */
    private BaseFragment getFragment(int funID) {
        BaseFragment fragment = null;

        if (funID == 1) {
            fragment = new DoorPreviewFragment();
            mRightView.setVisibility(View.INVISIBLE);
        } else if (funID == 2) {
            fragment = new DoorDeviceManageFragment();
        } else if (funID == 3) {
            fragment = new LocalFileFragment();
            Bundle bundle = new Bundle();
            bundle.putString("LocalFileModule", "DOOR");
            fragment.setArguments(bundle);
        } else if (funID == 4) {
            fragment = new DoorMessageFragment();
        }

        return fragment;
    }

    /**
     * setArguments replaces the fragment's arguments, so a non-null bundle for fragment 3
     * overrides the "LocalFileModule" value set in getFragment. The title and mCurrentFragment
     * change only after the replace has been committed.
     */
    public void gotoFragment(int funID, Bundle bundle) {
        Fragment fragment = getFragment(funID);
        if (fragment != null) {
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            switchFragment(fragment, R.id.content);
            setTitleText(funID);
            setCurFragment(fragment);
        }
    }

    /**
     * The left menu icon is always made visible; numbers outside 1–4 leave the title text
     * unchanged.
     */
    public void setTitleText(int curFuncionID) {
        // 设置了标题则去掉之前的logo
        if (mTitleLeft != null) {
            mTitleLeft.setVisibility(View.VISIBLE);
        }
        switch (curFuncionID) {
            case 1:
                mCenterTile.setText(getResources().getString(R.string.fun_preview));
                break;

            case 2:
                mCenterTile.setText(getResources().getString(R.string.fun_dev_manage));
                break;

            case 3:
                mCenterTile.setText(getResources().getString(R.string.fun_local_files));
                break;

            case 4:
                mCenterTile.setText(getResources().getString(R.string.fun_event_list));
                break;

            default:
                break;
        }
    }

    /**
     * commitAllowingStateLoss lets the replace go through even after the activity state has been
     * saved, for example from a delayed runnable or onNewIntent, instead of throwing; such a
     * change may be lost if the activity is later restored.
     */
    public void switchFragment(Fragment fragment, int id) {
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(id, fragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void initUI() {
        // 加载访问列表等
        mTitle = (RelativeLayout) findViewById(R.id.title);
        mCenterTile = (TextView) findViewById(R.id.title_center);
        mTitleImage = (ImageView) findViewById(R.id.title_center_image);
        // 隐藏标题左边下拉三角
        mTitleImage.setVisibility(View.GONE);
        mTitleImage.setBackgroundResource(R.drawable.door_livepreview_title_down_n);

        mTitleLeft = (ImageView) findViewById(R.id.title_left_image);
        mTitleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTitleLeftClick(v);

            }
        });
        mRightView = (ImageView) findViewById(R.id.title_right_image);
        mTitleImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        mCenterTile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }

        });
        mPopWindowBg = findViewById(R.id.popWindow_bg);
        mFreezeView = findViewById(R.id.freeze_view);
        // 加载左侧菜单
        initFunctionList();
    }

    /**
     * The adapter reads mDataList directly, so initData must already have created the list when
     * this runs.
     */
    private void initFunctionList() {
        mListViewLy = findViewById(R.id.function_list_view);
        mListView = (ListView) findViewById(R.id.function_list);

        mAdapter = new DoorFunctionListAdapter(getApplicationContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 快速点击判断
                if (UIUtility.isFastDoubleClick()) {
                    return;
                }

                // Rows are looked up by position in the same list the adapter draws, so the tapped
                // position always matches the visible row.
                int funtionID = (Integer) mDataList.get(position).get("id");
                // 一级菜单，头部
                if (funtionID == 11) {
                    hideMainMenu();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 切换到监控主界面
                            Intent intent = new Intent(DoorActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 300);
                    return;
                } else if (funtionID == 12) {
                    // Id 12 disables the list while the door menu is rebuilt after the slide-out.
                    // If a more-level function (31–35) is current, the tap continues as preview;
                    // for example, with help (33) open it becomes id 21 and gotoFragment(1) runs.
                    // Otherwise it stops here.
                    hideMainMenu();
                    // 返回到二级菜单
                    mListView.setEnabled(false);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 打开门禁菜单
                            initDoorMenu();
                            mListView.setEnabled(true);
                            mAdapter.notifyDataSetChanged();
                        }
                    }, 300);

                    if ((mCurrentFunID != 31) && (mCurrentFunID != 32) && (mCurrentFunID != 33) && (mCurrentFunID != 34) && ((mCurrentFunID != 35))) {
                        return;
                    } else {
                        funtionID = 21;
                    }
                } else if (funtionID == -21) {
                    hideMainMenu();
                    mListView.setEnabled(false);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 返回到一级菜单
                            initFirstMenu();
                            mListView.setEnabled(true);
                            mAdapter.notifyDataSetChanged();
                            showMainMenu();
                        }
                    }, 300);
                    return;
                } else if (funtionID == 13) {
                    hideMainMenu();
                    mListView.setEnabled(false);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 打开更多设置菜单
                            initMoreMenu();
                            mListView.setEnabled(true);
                            mAdapter.notifyDataSetChanged();
                            showMainMenu();
                        }
                    }, 300);

                    return;
                } else if (funtionID == 0) {
                    return;
                }

                // 已是当前菜单项
                if (mCurrentFunID == funtionID) {
                    hideMainMenu();
                } else {
                    // 密码重置和清除国家不改变当前菜单项
                    if (((funtionID == 32) || (funtionID == 35))) {
                        mListViewLy.setVisibility(View.INVISIBLE);
                        mIsFunctionShow = false;
                    } else {
                        mCurrentFunID = funtionID;
                        mAdapter.notifyDataSetChanged();
                    }

                    // 打开新的功能界面
                    switch (funtionID) {
                        case 21:
                            gotoFragment(1, null);
                            break;

                        case 22:
                            gotoFragment(2, null);
                            break;

                        case 23:
                            gotoFragment(3, null);
                            break;

                        case 24:
                            gotoFragment(4, null);
                            break;

                        case 32:
                            goResetPwd();
                            break;

                        case 31:
                            goPwdProtectionFragment();
                            break;

                        case 33:
                            goHelpFragment();
                            break;

                        case 34:
                            goAboutFragment();
                            break;

                        case 35:
                            goCountryClear();
                            break;

                        default:
                            break;
                    }
                    // For a door function (21–24) this also posts the rebuild of the door menu, so
                    // the next opening starts from door rows.
                    hideMainMenu();
                }
            }
        });
        // Taps that fall outside any row land on the container; they close the menu only while it
        // is shown.
        mListViewLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当前菜单未显示则忽略
                if (!mIsFunctionShow) {
                    return;
                }
                hideMainMenu();
            }
        });
    }

    /**
     * Same fast-tap guard as the menu rows, then toggles the menu according to mIsFunctionShow.
     */
    public void onTitleLeftClick(View v) {
        if (UIUtility.isFastDoubleClick()) {
            return;
        }
        if (mIsFunctionShow) {
            hideMainMenu();
        } else {
            showMainMenu();
        }
    }

    /** 隐藏菜单 */
    public void hideMainMenu() {
        // Returning when already hidden avoids replaying the slide-out and posting another menu
        // rebuild.
        if (!mIsFunctionShow) {
            return;
        }

        // When a door function is current, the list is reset to door rows 300 ms later, after the
        // slide-out, so a user who browsed to the top level sees door rows next time. With a
        // more-level function current, the list stays as it was.
        if ((mCurrentFunID == 21) || (mCurrentFunID == 22) || (mCurrentFunID == 23) || (mCurrentFunID == 24)) {
            // 动画结束后恢复门禁菜单
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initDoorMenu();
                    mAdapter.notifyDataSetChanged();
                }
            }, 300);
        }
        mListViewLy.startAnimation(mHindAnimation);
        mListViewLy.setVisibility(View.INVISIBLE);
        mIsFunctionShow = false;
    }

    /** 显示菜单 */
    private void showMainMenu() {
        // The preview fragment's own list is closed first, so the two lists are never open
        // together; bringToFront puts the panel above the content.
        if (DoorPreviewFragment.instance != null) {
            DoorPreviewFragment.instance.hideListView();
        }

        mListViewLy.startAnimation(mShowAnimation);
        mListViewLy.setVisibility(View.VISIBLE);
        mListViewLy.bringToFront();
        mListViewLy.setKeepScreenOn(true);
        mIsFunctionShow = true;
    }

    /**
     * Fragments call these to hide or restore the whole title bar.
     */
    public void hideTitle() {
        mTitle.setVisibility(View.GONE);
    }

    public void showTitle() {
        mTitle.setVisibility(View.VISIBLE);
    }

    public void showPopBg() {
        if (mPopWindowBg != null) {
            mPopWindowBg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the backdrop only when it is visible; a missing or already hidden backdrop is left
     * alone.
     */
    public void hindPopBg() {
        if ((mPopWindowBg != null) && (mPopWindowBg.getVisibility() == View.VISIBLE)) {
            mPopWindowBg.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleFragmentEvent(int msgId, Bundle bundle, int layoutId) {
        // Preview events make id 21 current and reopen preview with the event bundle as arguments;
        // the freeze events show or hide a mask over the screen. Any other id is wrapped in a
        // Message (what = msgId, data = bundle) and passed to the fragment in the given container.
        switch (msgId) {
            case AppDefine.EventId.EVENT_START_PREVIEW:
            case Define.EventId.LOGIC_STRAT_PREVIEW:
                mCurrentFunID = 21;
                mAdapter.notifyDataSetChanged();
                gotoFragment(1, bundle);// 回到实况
                break;
            case Define.EventId.LOGIC_ENABLE_FREEZE_MODE:// 切换设备时冻屏
                mFreezeView.setVisibility(View.VISIBLE);
                mFreezeView.bringToFront();
                break;
            case Define.EventId.LOGIC_DISENABLE_FREEZE_MODE:// 取消冻屏
                mFreezeView.setVisibility(View.GONE);
                break;
            default:
                BaseFragment fragment =  (BaseFragment) getSupportFragmentManager().findFragmentById(layoutId);
                Message message = new Message();
                message.what = msgId;
                message.setData(bundle);
                fragment.handleMessege(message);
                break;
        }
    }

    /**
     * Draws mDataList row by row. getItem returns null and getItemId returns 0, which is why the
     * click handler reads rows from mDataList itself.
     */
    class DoorFunctionListAdapter extends BaseAdapter {
        /**
         * LayoutInflater
         */
        private LayoutInflater mInflater;

        /**
         * 
         * <p>
         * 创建DoorFunctionListAdapter对象。
         * <p>
         * 对象创建时需要LayoutInflater
         * 
         * @param context
         *            Context用来创建LayoutInflater
         */
        public DoorFunctionListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count follows mDataList, so each menu builder must be followed by
            // notifyDataSetChanged for the view to match.
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled row views carry their ViewHolder as a tag, so findViewById runs only when a
            // row view is first inflated.
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.function_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.line = (TextView) convertView.findViewById(R.id.line);
                holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.arrow = (ImageView) convertView.findViewById(R.id.device_arrow);
                holder.view = convertView.findViewById(R.id.function_item_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Title and icon are made visible again on every bind because a recycled separator row
            // may have left them invisible.
            holder.title.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);

            // 显示箭头
            if ((Integer) mDataList.get(position).get("id") == 11 || (Integer) mDataList.get(position).get("id") == 12
                    || (Integer) mDataList.get(position).get("id") == 13) {
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setVisibility(View.GONE);
            }

            // Ids -1 and -21 are both drawn as the home row; id 0 hides title and icon while
            // keeping the row's space. Other rows store their image as a resource id, turned to
            // text and back to an int.
            if ((Integer) mDataList.get(position).get("id") == -1) {
                holder.title.setText(R.string.fun_home);
                holder.icon.setBackgroundResource(R.drawable.menu_body_home_n);
            } else if ((Integer) mDataList.get(position).get("id") == -21) {
                holder.title.setText(R.string.fun_home);
                holder.icon.setBackgroundResource(R.drawable.menu_body_home_n);
            } else if ((Integer) mDataList.get(position).get("id") == 0) {
                holder.title.setVisibility(View.INVISIBLE);
                holder.icon.setVisibility(View.INVISIBLE);
            } else {
                holder.title.setText(mDataList.get(position).get("title").toString());
                holder.icon.setBackgroundResource(Integer.valueOf(mDataList.get(position).get("image").toString()));

                // The row matching mCurrentFunID is disabled as the selected one; for example,
                // with 22 current, the device-management row is shown disabled and all others
                // enabled.
                holder.line.setVisibility( View.INVISIBLE);
                if ((Integer) mDataList.get(position).get("id") != mCurrentFunID) {
                    holder.view.setEnabled(true);
                    holder.icon.setEnabled(true);
                    holder.title.setEnabled(true);
                } else {
                    holder.view.setEnabled(false);
                    holder.icon.setEnabled(false);
                    holder.title.setEnabled(false);
                }
            }

            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView line;
            ImageView icon;
            ImageView arrow;
            View view;
        }
    }

    /**
     * The wait dialog from onResetPwd is closed first. Result 1 shows the success text; any other
     * value shows the failure text with msg in parentheses, such as "failed text(msg)".
     */
    @Override
    public void onResetPwdResult(int result, String msg) {
        hideProgressDialog();
        if (result == 1) {
            showToast(R.string.more_reset_request_success);
        } else {
            String errorToast = getString(R.string.more_reset_request_failed);
            errorToast += "(" + msg + ")";
            showToast(errorToast);
        }
    }

}
