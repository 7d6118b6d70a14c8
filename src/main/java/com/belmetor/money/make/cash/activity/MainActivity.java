package com.belmetor.money.make.cash.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.fragment.ActionsFragment;
import com.belmetor.money.make.cash.fragment.OffersFragment;
import com.belmetor.money.make.cash.fragment.ShareFragment;
import com.belmetor.money.make.cash.fragment.WithdrawsMethodsFragment;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.request.get.RequestBlacklistFraudApps;
import com.belmetor.money.make.cash.util.Constants;
import com.belmetor.money.make.cash.util.LogUtil;
import com.belmetor.money.make.cash.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher screen: tabs for offers, actions, share and withdraw, the balance in the toolbar and a
 * floating button that opens the ranking.
 */
public class MainActivity extends AppCompatActivity implements IDataResponseEventListener {

    private static final String TAG = "MainActivity";

    private CoordinatorLayout mCoordinatorLayout;
    private TextView mToolbarBalance;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private FloatingActionButton mFAB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        mToolbarBalance = (TextView) findViewById(R.id.toolbar_balance);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        // Found before onStart, where restored fragments create their views and ask for it.
        mFAB = (FloatingActionButton) findViewById(R.id.fab);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);

        mFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ExternalActivity.class));
            }
        });

        updateToolbarBalance();

        // The blacklist handler stores the list and checks the running apps; its reply to this
        // activity carries nothing.
        NetworkManager.executeRequestAsync(this, this,
                NetworkManager.RequestId.GetBlacklistedFraudApps,
                new RequestBlacklistFraudApps().new Data());
    }

    private void setupViewPager(ViewPager viewPager) {
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(OffersFragment.newInstance(), getString(R.string.tab_offers_title));
        adapter.addFragment(ActionsFragment.newInstance(), getString(R.string.tab_actions_title));
        adapter.addFragment(ShareFragment.newInstance(), getString(R.string.tab_share_title));
        adapter.addFragment(WithdrawsMethodsFragment.newInstance(), getString(R.string.tab_withdraw_title));
        // Every tab stays alive, so each list keeps its data while another tab is shown.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        viewPager.setAdapter(adapter);
    }

    public FloatingActionButton getFloatingButton() {
        return mFAB;
    }

    public void showSnackbarMessage(String message) {
        if (mCoordinatorLayout == null || message == null || message.isEmpty()) return;
        Snackbar.make(mCoordinatorLayout, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * A synced user sees the total, e.g. 1234.5 as "1,234.50$"; a guest sees "-".
     */
    public void updateToolbarBalance() {
        if (mToolbarBalance == null) return;
        if (User.getInstance().isSynced()) {
            mToolbarBalance.setText(NumberUtils.createNumberWithFormat(User.getInstance().getTotal(), "#,##0.00", 2) + "$");
        } else {
            mToolbarBalance.setText(getString(R.string.toolbar_balance_empty));
        }
    }

    public void openSetupActivity() {
        startActivityForResult(new Intent(this, SetupActivity.class), Constants.RC_SETUP_TOKEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call hands results of requests started by fragments back to them.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.RC_SETUP_TOKEN && resultCode == RESULT_OK) {
            updateToolbarBalance();
            // Every list reloads for the account that has just signed in.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SwipeRefreshLayout.OnRefreshListener
                        && fragment.isAdded() && fragment.getView() != null) {
                    ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
                }
            }
        }
    }

    @Override
    public void onResponse(NetworkManager.RequestId requestId, List<?> values) {
        LogUtil.d(TAG + " - onResponse: " + requestId);
    }

    @Override
    public void onError(NetworkManager.RequestId requestId, String errorMsg) {
        LogUtil.d(TAG + " - onError: " + requestId + " " + errorMsg);
    }

    /**
     * Holds the tab fragments and their titles. After recreation the pager finds the restored
     * fragments by tag, so the new instances given here are used only when none exists.
     */
    static class MainPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mTitles = new ArrayList<>();

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }
}
