/*
 * Hosts the app's main screen: a slide-in function menu on the left and a content area whose
 * fragment is swapped in place. The menu is a ListView over mDataList, a list of maps keyed "id",
 * "title" and "image". It holds one of three sets: the CCTV functions parsed from XML under a home
 * row (id -1), a first menu (ids 11–13), or a "more" menu (home row plus ids 21–25). Item clicks
 * route by id to the go* methods, which call switchContent, and mCurrentFunID marks the active
 * function so the adapter can disable its row. Push launches arrive through onCreate or
 * onNewIntent and open PushFragment, sometimes after a password check whose result returns through
 * onActivityResult.
 */
package com.mm.android.direct.gdmsspad;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.config.OEMConfig;
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.gdmsspad.deviceManager.DeviceManagerFragment;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.emap.EMapFragment;
import com.mm.android.direct.gdmsspad.favorite.FavoriteManagerFragment;
import com.mm.android.direct.gdmsspad.help.AboutFragment;
import com.mm.android.direct.gdmsspad.help.HelpFragment;
import com.mm.android.direct.gdmsspad.list.ListFragmentManager;
import com.mm.android.direct.gdmsspad.localFile.LocalFileFragment;
import com.mm.android.direct.gdmsspad.localFile.LocalFileManager;
import com.mm.android.direct.gdmsspad.localFile.task.QueryFilesTask;
import com.mm.android.direct.gdmsspad.localSetting.LocalSettingFragment;
import com.mm.android.direct.gdmsspad.localSetting.PasswordProtectionFragment;
import com.mm.android.direct.gdmsspad.playback.PlayBackTabFragment;
import com.mm.android.direct.gdmsspad.playback.PlaybackFragment;
import com.mm.android.direct.gdmsspad.preview.LivePreviewFragment;
import com.mm.android.direct.gdmsspad.push.PushFragment;
import com.mm.android.direct.gdmsspad.utility.ParseXmlUtils;
import com.mm.android.direct.gdmsspad.utility.SDCardUtil;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class MainActivity extends BaseFragmentActivity implements
        IEventHandler, ResetPwdTask.ResetPwdListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;
    private TextView mTitleCenter;
    private ImageView mTitleRight;
    private ImageView mTitleRightEX;
    private MyAdapter mAdapter;
    /**
     * Set to this activity in initDate and cleared in onDestroy.
     */
    public static MainActivity instance = null;
    /**
     * Menu rows shown by MyAdapter. The home row has id -1 and the blank row has id 0; neither
     * needs "title" or "image". Every other row needs both, with "image" holding a drawable
     * resource id.
     */
    private List<Map<String, Object>> mDataList;
    private ListView mListView;
    private View mListViewLy;
    private View mPopWindowBg;
    private View mFreezeView;
    /**
     * True while the menu panel is visible. showMainMenu sets it, and hideMainMenu or the id 22/25
     * click path clears it.
     */
    private boolean mIsFunctionShow = false;
    /**
     * Id of the active function: 1–9 are CCTV functions, 7 is push and 21–25 are "more" entries.
     * The adapter disables the row with this id, and hideMainMenu restores the CCTV list only
     * while it is in 1–9.
     */
    private int mCurrentFunID;
    /**
     * Both animations slide the panel horizontally by the menu width over 300 ms. The delayed menu
     * swaps below wait this same 300 ms.
     */
    private Animation mShowAnimation;
    private Animation mHindAnimation;
    private View mTitleLayout;
    private int mRightWidth;
    private int mRightHeight;
    private ViewStub mLiveGuide;

    private Activity mActivity;

    private boolean isNoAnswerCall;
    private GuindManager mGuindManager;

    /**
     * Created on the main thread with the activity, so the delayed Runnables below run on the UI
     * thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Returns the static field, constructing and storing a new object with the plain constructor
     * when the field is null.
     */
    public static MainActivity getInstance() {
        if (instance == null)
            instance = new MainActivity();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout must be set before initViewElement looks up views. initDate must run before
        // it too, because the adapter's getCount reads mDataList as soon as it is attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_center_layout);
        LogHelper.i("info", "onCreate", null);
        // The same hand-over to ListFragmentManager is repeated in onNewIntent for each new
        // intent.
        ListFragmentManager.getInstance(this).onChangeActivity(this);
        initDate();
        initViewElement();
        // Starts PushTestService only when no instance of it is running and the OEM config asks
        // for simulated push.
        if (PushTestService.instance == null && OEMConfig.instance().getIsNeedSimulatePush()) {
            Intent intent = new Intent();
            intent.setClass(this, PushTestService.class);
            startService(intent);
        }
        // A true "type" extra marks a launch from a push notification. That path cancels the
        // notification posted under the app-name id and goes through checkOrPlay instead of
        // opening live preview.
        boolean bPush = getIntent().getBooleanExtra("type", false);
        if (bPush) {
            NotificationManager manager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            manager.cancel(UIUtility.getAppNameId(this));
            String msg = getIntent().getStringExtra("msg");
            int type = getIntent().getIntExtra("pushType", 0);
            isNoAnswerCall = getIntent().getBooleanExtra("NoAnswerCall", false);
            // A "NoAnswerCall" launch overrides whatever pushType the intent carried with 3.
            if (isNoAnswerCall) {
                type = 3;
            }

            checkOrPlay(msg, type);
        } else {
            goLivePreviewFragment(null);
            // Live preview is function 1, so its menu row shows as active.
            mCurrentFunID = 1;
        }

        // Removing the push flag keeps later reads of this intent, such as a restart with the same
        // intent, from treating it as a push again.
        getIntent().removeExtra("type");
        // Starts a background query of local files with the shared LocalFileManager.
        QueryFilesTask query = new QueryFilesTask(
                LocalFileManager.get(this), null);
        query.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records "CCTV" as the in-memory position on every resume. The country check also runs on
        // every resume.
        SharedPreferUtility.setInMemoryPosition(getApplicationContext(), "CCTV");
        //检查国家码
        checkCountrySelect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The capture result from goResetPwd is used only when it carries data.
        if (requestCode == AppDefine.IntentDefine.IntentCode.CAPTUER_REQUEST_CODE && data != null) {
            onResetPwd(data);
        }
        // Result of the password dialog started by checkOrPlay. On RESULT_OK the push message and
        // type come back in the result intent. Any other result finishes the activity and ends the
        // process, so a failed or cancelled check leaves the app.
        if (requestCode == AppDefine.IntentDefine.IntentCode.CHECK_PROTECTION_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String msg = data.getStringExtra("msg");
                int type = data.getIntExtra("pushType", 0);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isPushEvent", true);
                bundle.putString("msg", msg);
                bundle.putInt("pushType", type);
                goPushConfigFragment(bundle);
            } else {
                finish();
                System.exit(0);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when the activity is reused for a new intent. setIntent must come first so the
        // getIntent calls below read the new extras, not the launch intent.
        LogHelper.d("fragement", "onNewIntent", null);
        super.onNewIntent(intent);
        setIntent(intent);
        ListFragmentManager.getInstance(this).onChangeActivity(this);
        hideMainMenu();
        // An intent with "VIP" set to true only closes the menu and stops there.
        boolean vip = getIntent().getBooleanExtra("VIP", false);
        if (vip) {
            return;
        }
        boolean push = getIntent().getBooleanExtra("type", false);
        // Unlike onCreate, this push path opens PushFragment directly, with no password check.
        if (push) {
            NotificationManager manager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            manager.cancel(UIUtility.getAppNameId(this));
            String msg = getIntent().getStringExtra("msg");
            int type = getIntent().getIntExtra("pushType", 0);
            isNoAnswerCall = getIntent().getBooleanExtra("NoAnswerCall", false);

            if (isNoAnswerCall) {
                type = 3;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("isPushEvent", true);
            bundle.putString("msg", msg);
            bundle.putInt("pushType", type);
            goPushConfigFragment(bundle);
        }
    }

    /**
     * 检查用户是否首次选择
     */
    private void checkCountrySelect() {
        // An empty stored value means no country has been chosen yet. Because onResume calls this,
        // the selection screen opens again on each resume until a value is stored.
        String userselect = SharedPreferUtility.getIsFirstSelectCountry(this);
        if ("".equals(userselect)) {
            Intent i = new Intent();
            i.setClass(getApplicationContext(), SplashCountrySelectActivity.class);
            // Request code 3 is not matched by either branch of onActivityResult here.
            startActivityForResult(i, 3);
        }
    }

    /**
     * Decides whether a push launch must first pass password protection, using the "dss_password"
     * preferences.
     */
    private void checkOrPlay(String msg, int type) {
        boolean isForeground = getIntent().getBooleanExtra("status_foreground", false);
        boolean isBackground = getIntent().getBooleanExtra("status_background", false);
        SharedPreferences sp = getSharedPreferences("dss_password",
                Activity.MODE_PRIVATE);
        String password = sp.getString("password", null);
        int isOpen = sp.getInt("isOpen", 0);
        // The check runs only when protection is on (isOpen == 1) and the launch carries neither
        // status flag. For example, isOpen 1 with status_foreground true skips the dialog and
        // opens PushFragment at once.
        if (isOpen == 1 && !isForeground && !isBackground) {
            Intent i = new Intent();
            i.putExtra("type", DialogActivity.TYPE_PASSWORD);
            i.putExtra("password", password);
            i.putExtra("msg", msg);
            i.putExtra("pushType", type);
            i.setClass(getApplicationContext(), DialogActivity.class);
            // The password, message and type go to DialogActivity, and the message and type come
            // back in its result intent to onActivityResult.
            startActivityForResult(i, AppDefine.IntentDefine.IntentCode.CHECK_PROTECTION_REQUEST_CODE);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isPushEvent", true);
            bundle.putString("msg", msg);
            bundle.putInt("pushType", type);
            goPushConfigFragment(bundle);
        }
    }

    /**
     * Fills the shared state used by the rest of the class. It stores this activity in mActivity
     * and instance, loads the CCTV menu from XML with a home row on top, and builds the slide
     * animations from the menu width. With a width of 300 px, for example, the show animation
     * moves from x = -300 to 0 and the hide animation back.
     */
    private void initDate() {
        mActivity = this;
        instance = this;
        mGuindManager = GuindManager.instance(mActivity);
        int functionMenu = getResources().getDimensionPixelOffset(
                R.dimen.common_menu_widrh);
        mDataList = ParseXmlUtils.parseDemosXml(getApplicationContext());
        initMenuTitle();

        mShowAnimation = new TranslateAnimation(-functionMenu, 0f, 0f, 0f);
        mShowAnimation.setDuration(300);
        mHindAnimation = new TranslateAnimation(0f, -functionMenu, 0f, 0f);
        mHindAnimation.setDuration(300);
    }

    /**
     * Puts the home row (id -1) at index 0, so tapping the top row of the CCTV list returns to the
     * first menu.
     */
    private void initMenuTitle() {
        if (mDataList != null) {
            Map<String, Object> titleMap = new HashMap<String, Object>();
            titleMap.put("id", -1);
            Map<String, Object> nullTitleMap = new HashMap<String, Object>();
            nullTitleMap.put("id", 0);
            mDataList.add(0, titleMap);

        }
    }

    /**
     * Replaces the field with a fresh parse instead of refilling the old list. This works because
     * the adapter reads mDataList on every call. It does nothing when the field is null.
     */
    private void initCCTVMenu() {
        if (mDataList != null) {
            mDataList.clear();
            mDataList = ParseXmlUtils.parseDemosXml(getApplicationContext());
            initMenuTitle();
        }
    }

    /**
     * Resulting rows, by position: 0 is home, then ids 21, 22, 23, 24 and 25 at positions 1–5.
     */
    private void initMoreMenu() {
        if (mDataList != null) {
            mDataList.clear();
            Resources res = getResources();
            Map<String, Object> titleMap = new HashMap<String, Object>();
            titleMap.put("id", -1);

            Map<String, Object> item21 = new HashMap<String, Object>();
            item21.put("id", 21);
            item21.put("title", res.getString(R.string.local_cfg_pwd_protect));
            item21.put("image", R.drawable.menu_password_settings_n);
            Map<String, Object> item22 = new HashMap<String, Object>();
            item22.put("id", 22);
            item22.put("title", res.getString(R.string.more_reset_pwd));
            item22.put("image", R.drawable.menu_body_password_reset_n);
            Map<String, Object> item23 = new HashMap<String, Object>();
            item23.put("id", 23);
            item23.put("title", res.getString(R.string.fun_help));
            item23.put("image", R.drawable.menu_body_help_n);
            Map<String, Object> item24 = new HashMap<String, Object>();
            item24.put("id", 24);
            item24.put("title", res.getString(R.string.help_title_about));
            item24.put("image", R.drawable.menu_body_about_n);
            Map<String, Object> item25 = new HashMap<String, Object>();
            item25.put("id", 25);
            item25.put("title", res.getString(R.string.more_clear_country));
            item25.put("image", R.drawable.menu_body_clear_n);

            mDataList.add(0, titleMap);
            mDataList.add(item21);
            mDataList.add(item22);
            mDataList.add(item23);
            mDataList.add(item24);
            mDataList.add(item25);
        }

    }

    /**
     * The first menu has no home row. Its three ids (11 camera, 12 door, 13 more) each lead to
     * another menu or activity, which is why the adapter shows an arrow on them.
     */
    private void initFirstMenu() {
        if (mDataList != null) {
            mDataList.clear();
            Resources res = getResources();
            Map<String, Object> item11 = new HashMap<String, Object>();
            item11.put("id", 11);
            item11.put("title", res.getString(R.string.mian_menu_camera));
            item11.put("image", R.drawable.menu_body_livepreview_n);
            Map<String, Object> item12 = new HashMap<String, Object>();
            item12.put("id", 12);
            item12.put("title", res.getString(R.string.mian_menu_door));
            item12.put("image", R.drawable.menu_body_door_n);
            Map<String, Object> item13 = new HashMap<String, Object>();
            item13.put("id", 13);
            item13.put("title", res.getString(R.string.fun_more));
            item13.put("image", R.drawable.menu_body_more_n);
            mDataList.add(item11);
            mDataList.add(item12);
            mDataList.add(item13);

        }

    }

    private void initViewElement() {
        initTitle();
        initFunctionList();
        mPopWindowBg = findViewById(R.id.popWindow_bg);
        mFreezeView = findViewById(R.id.freeze_view);
    }

    private void initTitle() {
        mTitleLayout = findViewById(R.id.title_layout);
        mTitleCenter = ((TextView) mTitleLayout.findViewById(R.id.title_center));
        mTitleRight = (ImageView) mTitleLayout.findViewById(R.id.title_right);
        mTitleRightEX = ((ImageView) mTitleLayout
                .findViewById(R.id.title_right_ex));

        ImageView title_left = (ImageView) mTitleLayout
                .findViewById(R.id.title_left);
        // The left title icon opens and closes the function menu.
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleLeftClick(v);
            }
        });

    }

    public void onTitleLeftClick(View v) {
        // isFastDoubleClick drops a second tap that comes too soon after the first, so one double
        // tap does not open and close the panel.
        if (!com.mm.logic.utility.UIUtility.isFastDoubleClick()) {
            if (mIsFunctionShow) {
                hideMainMenu();
            } else {
                showMainMenu();
            }
        }

    }

    /**
     * After the hide animation, a CCTV function (1–9) brings the CCTV list back, so the next open
     * shows it even if the user was browsing the first or "more" menu. The panel is made
     * INVISIBLE, not GONE, so it keeps its layout.
     */
    public void hideMainMenu() {
        if (mIsFunctionShow) {
            if (mCurrentFunID >= 1 && mCurrentFunID <= 9) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initCCTVMenu();
                        mAdapter.notifyDataSetChanged();
                    }
                }, 300);
            }

            mListViewLy.startAnimation(mHindAnimation);
            mListViewLy.setVisibility(View.INVISIBLE);
            mIsFunctionShow = false;
        }
    }

    private void showMainMenu() {
        // Closes the live preview fragment's own list when that fragment exists, so the two panels
        // do not overlap.
        if (LivePreviewFragment.instance != null)
            LivePreviewFragment.instance.hideListView();
        mListViewLy.startAnimation(mShowAnimation);
        mListViewLy.setVisibility(View.VISIBLE);
        // Brought to front so it draws above the fragment container; keep-screen-on applies while
        // it is shown.
        mListViewLy.bringToFront();
        mListViewLy.setKeepScreenOn(true);
        mIsFunctionShow = true;
    }

    private void initFunctionList() {
        mListViewLy = findViewById(R.id.function_list_view);
        mListView = (ListView) findViewById(R.id.function_list);
        mAdapter = new MyAdapter(this.getApplicationContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                if (!com.mm.logic.utility.UIUtility.isFastDoubleClick()) {
                    // The id comes straight from mDataList by position, because the adapter's
                    // getItem returns null.
                    int id = (Integer) mDataList.get(position).get("id");

                    // Home row: close the panel, lock the list, and after the animation reopen it
                    // with the first menu. hideMainMenu may queue initCCTVMenu with the same 300
                    // ms delay. That post is queued earlier, so it runs first and this first-menu
                    // swap wins.
                    if (id == -1) {
                        hideMainMenu();
                        mListView.setEnabled(false);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initFirstMenu();
                                mListView.setEnabled(true);
                                mAdapter.notifyDataSetChanged();
                                showMainMenu();
                            }
                        }, 300);
                        return;
                    }
                    // Camera entry: restores the CCTV list. Coming from a "more" function (21–25),
                    // it falls through as id 1 and opens live preview. Coming from a CCTV
                    // function, the current fragment is kept. For example, after About (24),
                    // tapping Camera opens LivePreviewFragment.
                    if (id == 11) {
                        hideMainMenu();
                        mListView.setEnabled(false);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initCCTVMenu();
                                mListView.setEnabled(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }, 300);
                        if (mCurrentFunID == 21 || mCurrentFunID == 22
                                || mCurrentFunID == 23 || mCurrentFunID == 24
                                || mCurrentFunID == 25) {
                            id = 1;
                        } else {
                            return;
                        }
                    }
                    // Door entry: after the hide animation, starts DoorActivity and finishes this
                    // activity.
                    if (id == 12) {
                        hideMainMenu();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(MainActivity.this,
                                        DoorActivity.class));
                                MainActivity.this.finish();
                            }
                        }, 300);
                        return;
                    }
                    if (id == 13) {
                        hideMainMenu();
                        mListView.setEnabled(false);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initMoreMenu();
                                mListView.setEnabled(true);
                                mAdapter.notifyDataSetChanged();
                                showMainMenu();
                            }
                        }, 300);

                        return;
                    }
                    // The blank row does nothing.
                    if (id == 0) {
                        return;
                    }
                    // Tapping the already active function only closes the menu.
                    if (mCurrentFunID == id) {
                        hideMainMenu();
                        return;
                    } else {
                        // Ids 22 and 25 start a scan or a dialog rather than a screen, so
                        // mCurrentFunID keeps the old value. The panel is hidden at once without
                        // animation, which also makes the final hideMainMenu a no-op.
                        if (id != 22 && id != 25) {
                            mCurrentFunID = id;
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mListViewLy.setVisibility(View.INVISIBLE);
                            mIsFunctionShow = false;
                        }
                    }
                    switch (id) {
                        case 1:
                            goLivePreviewFragment(null);
                            break;
                        case 2:

                            goPlayBackFragment();
                            break;
                        case 3:
                            goDevManagerFragment();
                            break;
                        case 4:
                            goLocalFileFragment();
                            break;
                        case 5:
                            goEMapFragment();
                            break;
                        case 6:
                            goFavoriteFragment();
                            break;
                        case 7:
                            goPushConfigFragment(null);
                            break;
                        case 8:
                            goLocalSettingFragment();
                            break;
                        case 9:
                            goHelpFragment();
                            break;

                        case 21:
                            goPwdProtectionFragment();
                            break;
                        case 22:
                            goResetPwd();
                            break;
                        case 23:
                            goHelpFragment();
                            break;
                        case 24:
                            goAboutFragment();
                            break;
                        case 25:
                            goCountryClear();
                            break;
                        default:
                            break;
                    }
                    // Closes the menu after the new content is chosen. For a CCTV function it also
                    // restores the CCTV list once the animation ends.
                    hideMainMenu();
                }
            }
        });
        // A tap on the panel outside any row closes it.
        mListViewLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mIsFunctionShow) {
                    hideMainMenu();
                }
            }
        });
    }

    /**
     * Every content change passes through here. The right title icons are hidden first, so each
     * new fragment starts without them. commitAllowingStateLoss lets the swap run even after state
     * is saved, such as from onActivityResult or a delayed post, without an IllegalStateException.
     */
    public void switchContent(Fragment fragment) {
        mTitleRight.setVisibility(View.INVISIBLE);
        mTitleRightEX.setVisibility(View.INVISIBLE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commitAllowingStateLoss();

    }

    private void goLivePreviewFragment(Bundle bundle) {
        Fragment previewFragment = new LivePreviewFragment();
        if (bundle != null) {
            previewFragment.setArguments(bundle);
        }
        switchContent(previewFragment);
    }

    private void goPlayBackFragment() {
        // Playback needs a usable SD card that is not full; otherwise only a toast appears and the
        // content stays.
        if (!SDCardUtil.isSDCardUseable()) {
            showToast(R.string.common_msg_no_sdcard);
        } else if (!SDCardUtil.checkSDCard()) {
            showToast(R.string.common_msg_sdcard_full);
        } else {
            Fragment previewFragment = new PlayBackTabFragment();
            switchContent(previewFragment);
        }
    }

    private void goDevManagerFragment() {
        mTitleCenter.setText(getString(R.string.fun_dev_manage));
        Fragment previewFragment = new DeviceManagerFragment();
        switchContent(previewFragment);
    }

    private void goLocalFileFragment() {
        Fragment previewFragment = new LocalFileFragment();
        Bundle bundle = new Bundle();
        // Tells LocalFileFragment which module's files to list.
        bundle.putString("LocalFileModule", "CCTV");
        previewFragment.setArguments(bundle);
        switchContent(previewFragment);

    }

    private void goEMapFragment() {
        Fragment previewFragment = new EMapFragment();
        switchContent(previewFragment);
    }

    private void goFavoriteFragment() {
        Fragment previewFragment = new FavoriteManagerFragment();
        switchContent(previewFragment);
    }

    /**
     * Sets function 7 on every path, whether from the menu with a null bundle or from a push with
     * isPushEvent, msg and pushType, so the push row is shown as active.
     */
    public void goPushConfigFragment(Bundle bundle) {
        mCurrentFunID = 7;
        mAdapter.notifyDataSetChanged();
        Fragment previewFragment = new PushFragment();
        previewFragment.setArguments(bundle);
        switchContent(previewFragment);
    }

    private void goLocalSettingFragment() {
        mTitleCenter.setText(getString(R.string.fun_local_config));
        Fragment previewFragment = new LocalSettingFragment();
        switchContent(previewFragment);
    }

    private void goPwdProtectionFragment() {

        mTitleCenter.setText(getString(R.string.local_cfg_pwd_protect));
        Fragment previewFragment = new PasswordProtectionFragment();
        switchContent(previewFragment);

    }

    private void goResetPwd() {
        // Only onGuarantee, after CAMERA is granted, moves on. It opens CaptureActivity in
        // "resetPwd" mode, and its result reaches onResetPwd through onActivityResult. Deny and
        // close do nothing.
        HiPermission.create(this).checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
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
                intent.setClass(MainActivity.this, CaptureActivity.class);
                startActivityForResult(intent, AppDefine.IntentDefine.IntentCode.CAPTUER_REQUEST_CODE);
            }
        });
    }

    public void goHelpFragment() {

        mTitleCenter.setText(getString(R.string.fun_help));
        Fragment previewFragment = new HelpFragment();
        Bundle bundle = new Bundle();
        previewFragment.setArguments(bundle);
        switchContent(previewFragment);

    }

    public void goAboutFragment() {

        mTitleCenter.setText(getString(R.string.help_title_about));
        Fragment previewFragment = new AboutFragment();
        Bundle bundle = new Bundle();
        previewFragment.setArguments(bundle);
        switchContent(previewFragment);

    }

    private void goCountryClear() {

        // The dialog cannot be dismissed by back or an outside tap. Only confirm clears anything:
        // it resets all policies in INameSolution, then updates every stored device strategy.
        new AlertDialog.Builder(this).setMessage(R.string.more_clear_country_confirm).setCancelable(false).setPositiveButton(
                R.string.common_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LogHelper.i("nxw", "policy reset", null);
                        INameSolution.instance().resetAllPolicy();
                        onClearAllDevicePolicy();
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.common_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();

    }

    private void onClearAllDevicePolicy() {
        List<DeviceStrategy> deviceStrategies = DeviceStrategyManager.instance()
                .getAllDeviceStrategy();
        // Each stored device, keyed by serial number, gets strategy value 2.
        for (int i = 0; i < deviceStrategies.size(); i++) {
            DeviceStrategyManager.instance().updateDeviceStrategy(
                    deviceStrategies.get(i).getSn(), 2);
        }
    }

    /**
     * Shows a non-cancelable wait dialog, then sends the scanned "request" string to ResetPwdTask
     * with "Plus". This activity is the listener, so the task reports back to onResetPwdResult,
     * which hides the dialog.
     */
    private void onResetPwd(Intent data) {
        showProgressDialog(R.string.common_msg_wait, false);
        String result = data.getStringExtra("request");
        LogHelper.i("nxw_scan_result", result, null);
        ResetPwdTask task = new ResetPwdTask(this,
                result.toString(), "Plus");
        task.execute();
    }

    @Override
    public void onResetPwdResult(int result, String resultData) {
        hideProgressDialog();
        // Only result 1 counts as success. Any other value shows the failure text with resultData
        // appended: result 0 with "timeout" shows the failure text followed by "(timeout)".
        if (result == 1) {
            showToast(R.string.more_reset_request_success);
        } else {
            String errorToast = getString(R.string.more_reset_request_failed)
                    + "(" + resultData + ")";
            showToast(errorToast);
        }
    }

    /**
     * Shows the dimmed background behind popups. hindPopBg hides it again, and both do nothing
     * before initViewElement has found the view.
     */
    public void showPopBg() {
        if (mPopWindowBg != null) {
            mPopWindowBg.setVisibility(View.VISIBLE);
        }
    }

    public void hindPopBg() {
        if (mPopWindowBg != null) {
            if (mPopWindowBg.getVisibility() == View.VISIBLE) {
                mPopWindowBg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Clears the static field, so later reads of instance see null.
        instance = null;
    }

    /**
     * Receives events from the fragments. Toast, progress, preview and freeze events are handled
     * here, and guide events are ignored. Any other id is wrapped in a Message and passed to the
     * fragment whose id came with the event.
     */
    @Override
    public void handleFragmentEvent(int msgId, Bundle data, int fragmentId) {
        {
            switch (msgId) {
                case AppDefine.EventId.EVENT_SHOWTOAST:
                    if (data != null) {
                        com.mm.logic.utility.UIUtility.showToast(mActivity,
                                data.getString("str"));
                    }
                    break;
                case AppDefine.EventId.EVENT_SHOWPROGRESS:
                    if (data != null) {
                        com.mm.logic.utility.UIUtility.showProgressDialog(
                                mActivity, data.getString("str"),
                                data.getBoolean("cancelable", false));
                    }
                    break;
                case AppDefine.EventId.EVENT_HIDEPROGRESS:
                    com.mm.logic.utility.UIUtility.hideProgressDialog();
                    break;
                case AppDefine.EventId.EVENT_START_PREVIEW:
                case Define.EventId.LOGIC_STRAT_PREVIEW:
                    // A preview request from any fragment marks function 1 active and opens live
                    // preview with the event data as its arguments.
                    mCurrentFunID = 1;
                    mAdapter.notifyDataSetChanged();
                    goLivePreviewFragment(data);
                    break;
                case AppDefine.EventId.EVENT_GUIDE_LIVE:
                case AppDefine.EventId.EVENT_GUIDE_PLAYBACK:
                    break;
                case Define.EventId.LOGIC_ENABLE_FREEZE_MODE:
                    // The freeze view is raised above the content and menu so it covers them until
                    // the disable event hides it.
                    mFreezeView.setVisibility(View.VISIBLE);
                    mFreezeView.bringToFront();
                    break;
                case Define.EventId.LOGIC_DISENABLE_FREEZE_MODE:
                    mFreezeView.setVisibility(View.GONE);
                    break;
                default:
                    // The fragment found by fragmentId must exist and extend BaseFragment to
                    // receive the message.
                    BaseFragment frag = (BaseFragment) this
                            .getSupportFragmentManager()
                            .findFragmentById(fragmentId);
                    Message msg = new Message();
                    msg.what = msgId;
                    msg.setData(data);
                    frag.handleMessege(msg);
                    break;
            }
        }
    }

    public boolean isShowFunView() {
        return mIsFunctionShow;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            // Back closes the open menu first. Otherwise the current fragment may consume it
            // through BaseFragment.onBackKeyDown, and if none does, an exit confirmation appears.
            // The key is always reported as handled.
            case KeyEvent.KEYCODE_BACK:
                if (mIsFunctionShow) {
                    hideMainMenu();
                    ret = true;
                } else {
                    ret = BaseFragment.onBackKeyDown();
                    if (!ret) {
                        ret = true;
                        showConfirmDialog();
                    }
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    private void showConfirmDialog() {
        showConfirmAndCancelDialog(this, R.string.common_msg_exit_app,
                new MyAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MyAlertDialog dialog, int id) {
                        exit();
                    }
                });
    }

    /**
     * Shuts the app down in order: stops live preview and playback if they exist, and stops
     * PushTestService only when its startPush flag is false. Then it logs out of all devices,
     * stops the pre-login service, finishes and ends the process.
     */
    private void exit() {
        if (LivePreviewFragment.instance != null)
            LivePreviewFragment.instance.exit();
        if (PlaybackFragment.instance != null)
            PlaybackFragment.instance.exit();
        if (PushTestService.instance != null && PushTestService.startPush == false)
            PushTestService.instance.stopSelf();
        LoginModule.instance().logOutAll();
        INameSolution.instance().stopPreLoginService();
        this.finish();
        System.exit(0);
    }

    public void hideTitle() {
        mTitleLayout.setVisibility(View.GONE);
    }

    public void showTitle() {
        mTitleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * mRightWidth and mRightHeight are only stored and returned through these accessors; nothing
     * else in this class reads them.
     */
    public int getRightWidth() {
        return mRightWidth;
    }

    public void setRightWidth(int mRightWidth) {
        this.mRightWidth = mRightWidth;
    }

    public int getRightHeight() {
        return mRightHeight;
    }

    public void setRightHeight(int mRightHeight) {
        this.mRightHeight = mRightHeight;
    }

    /**
     * Reads the mDataList field on every call, not a copy, so a list rebuilt by the init*Menu
     * methods shows after notifyDataSetChanged. getItem and getItemId return fixed values because
     * clicks look rows up in mDataList directly.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int arg0) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when none is recycled. Its child views are cached in
            // a ViewHolder stored as the view's tag.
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
            // Recycled rows may come from the blank row, which hid the title and icon, so both are
            // made visible again first.
            holder.title.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);

            // The arrow marks the three first-menu entries (ids 11, 12 and 13).
            if (((int) mDataList.get(position).get("id")) == 11 || ((int) mDataList.get(position).get("id")) == 12 || ((int) mDataList.get(position).get("id")) == 13) {
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setVisibility(View.GONE);
            }
            if (((int) mDataList.get(position).get("id")) == -1) {
                holder.title.setText(R.string.fun_home);
                holder.icon.setBackgroundResource(R.drawable.menu_body_home_n);

            } else if (((int) mDataList.get(position).get("id")) == 0) {
                holder.title.setVisibility(View.INVISIBLE);
                holder.icon.setVisibility(View.INVISIBLE);
                holder.line.setVisibility(View.INVISIBLE);

            } else {
                holder.title.setText(mDataList.get(position).get("title")
                        .toString());
                // "image" holds a drawable resource id; it is converted to text and back to an
                // Integer to set the icon.
                holder.icon.setBackgroundResource(Integer.valueOf(mDataList.get(position).get("image").toString()));
                holder.line.setVisibility(View.INVISIBLE);
                // The active function's row is drawn disabled, so its state shows which screen is
                // open.
                if (((int) mDataList.get(position).get("id")) != mCurrentFunID) {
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
}
