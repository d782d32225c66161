/*
 * Hosts a single fragment chosen at runtime. The launching intent names its class in the
 * "className" extra, and the class is instantiated reflectively and placed in the frame layout
 * with all intent extras as its arguments.
 */
package com.mm.common.baseClass;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.mm.common.R;

public class BaseSingleFragmentActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_framelayout);
        // A missing or unusable class name leaves the frame empty. On recreation, the restored
        // fragment is kept.
        if (null == savedInstanceState)
            switchFragment(bindFragment());
    }

    private BaseFragment bindFragment() {
        String className = getIntent().getStringExtra("className");
        BaseFragment fragment = null;
        if (null == className) 
            return fragment;
        try {
            // Needs an accessible no-argument constructor; a class that is not a BaseFragment
            // yields null and leaves the frame empty.
            Class<?> cls = Class.forName(className);
            Object cliObj = cls.newInstance();
            if (cliObj instanceof BaseFragment) 
                return (BaseFragment) cliObj;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void switchFragment(BaseFragment fragment) {
        if (null == fragment) 
            return;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragment.setArguments(getIntent().getExtras());
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        // Allows the commit after state has been saved, at the cost of losing this transaction if
        // the activity is later restored from that state.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
