/*
 * Hosts the firmware upgrade screen: a collapsing app bar that shows a device icon and firmware
 * version text above a tabbed ViewPager of per-device upgrade lists. onCreate must bind the views
 * before it wires the icon switcher, the app bar offset listener, the pager adapter and the tabs.
 * The pager adapter calls back into updateAppBarLayout when a tab's presenter becomes known or a
 * tab is selected. Scrolling the app bar fades the header view in proportion to how far the bar
 * has collapsed.
 */
package com.dortario.airqualityapp.generalhome.upgrade;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.main.AirComfortCompat;

public class FirmwareUpgradeActivity extends AirComfortCompat implements AppBarLayout.OnOffsetChangedListener {
    @BindView(R.id.container) ViewPager             mViewPager;
    @BindView(R.id.firmware_version) AppCompatTextView    vFirmwareVersion;
    @BindView(R.id.appbar) AppBarLayout            mBarLayout;
    @BindView(R.id.appbar_view) ConstraintLayout   mBarView;
    @BindView(R.id.icon) ImageSwitcher       mIcon;
    public static final int UPGRADE_PAGE_IS_FINISH = 0x80;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_upgrade_activity);
        // Binding fills the annotated fields, so no view field may be used before this call.
        ButterKnife.bind(this);
        mIcon.setInAnimation(this, android.R.anim.fade_in);
        mIcon.setOutAnimation(this, android.R.anim.fade_out);
        // ImageSwitcher needs a factory to build the two image views it cross-fades between when
        // setImageResource is called.
        mIcon.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                AppCompatImageView mImage = new AppCompatImageView(getApplicationContext());
                mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImage.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return mImage;
            }
        });
        mBarLayout.addOnOffsetChangedListener(this);
        FirmwarePagerAdapter mSectionsPagerAdapter = new FirmwarePagerAdapter(this, getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The adapter is also the page listener, so tab changes refresh the app bar header.
        mViewPager.addOnPageChangeListener(mSectionsPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle, which gives the device type names.
        tabLayout.setupWithViewPager(mViewPager);
        Toolbar mActionBar = findViewById(R.id.toolbar);
        setSupportActionBar(mActionBar);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        AlphaAnimation mAnimation;
        int mScrollRange = appBarLayout.getTotalScrollRange();
        // Fraction collapsed, for example offset -50 with a scroll range of 200 gives 0.25, so the
        // target alpha is 0.75.
        float mTransparency = (float) Math.abs(i) / mScrollRange;
        mAnimation = new AlphaAnimation(mBarView.getAlpha(), 1 - mTransparency);
        // Fill-after keeps the faded alpha once the short animation ends instead of snapping back.
        mAnimation.setFillAfter(true);
        mBarView.startAnimation(mAnimation);
    }

    public void updateAppBarLayout(DeviceType deviceType, String version) {
        String verLabel;
        mIcon.setImageResource(deviceType.getDefaultIconResId());
        // A version of "0.0.0" is shown as up to date; any other version string is formatted into
        // the new version message. Version must not be null.
        if(version.equals("0.0.0")) {
            verLabel = getString(R.string.firmware_up_to_date);
            vFirmwareVersion.setText(verLabel);
        }
        else {
            verLabel = getString(R.string.new_firmware_version, version);
            vFirmwareVersion.setText(verLabel);
        }
    }
}
