/*
 * Supplies one firmware upgrade tab per device type to a ViewPager and pairs each tab's fragment
 * with a presenter. Presenters are cached by device type in mTabPresenters, so a tab keeps a
 * single presenter when its fragment is created anew or restored by the fragment manager. As a
 * page listener it pushes the selected tab's device icon and firmware version to the activity's
 * app bar. The first tab's header is filled when its presenter is created, and later tabs are
 * filled on selection.
 */
package com.dortario.airqualityapp.generalhome.upgrade;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;

import java.util.HashMap;
import java.util.Map;

class FirmwarePagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * Tab order: position i in the pager is the device type at index i, and getCount is this
     * array's length.
     */
    private final DeviceType[] TAB_DEVICE_TYPE = new DeviceType[] {
            DeviceType.AIR_COMFORT_TI,
            DeviceType.AIR_QUALITY,
            DeviceType.SOIL_QUALITY };

    /**
     * At most one presenter per device type; it outlives fragment re-creation for as long as this
     * adapter exists.
     */
    private Map<DeviceType, FirmwareUpgradeContract.Presenter> mTabPresenters = new HashMap<>();

    private FirmwareUpgradeActivity mActivity;

    FirmwarePagerAdapter(FirmwareUpgradeActivity mActivity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.mActivity = mActivity;
    }

    @Override
    public Fragment getItem(int i) {
        FirmwareUpgradeFragment fragment = FirmwareUpgradeFragment.newInstance();
        // Reuses the cached presenter when one exists, so the new fragment is paired with it only
        // on the first call for this position.
        providePresenterFor(i, fragment, mActivity.getApplicationContext());

        // The header for the starting tab is set here, once its presenter exists.
        if(i==0) {
            updateAppBarLayout(0);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        // A fragment restored by the fragment manager does not pass through getItem, so its
        // presenter is provided here.
        if(!mTabPresenters.containsKey(TAB_DEVICE_TYPE[position])) {
            // The cast holds only because every item this adapter creates is a
            // FirmwareUpgradeFragment.
            providePresenterFor(position, (FirmwareUpgradeContract.View) item, mActivity.getApplicationContext());
            if(position==0) {
                updateAppBarLayout(0);
            }
        }
        return item;
    }

    @Override
    public int getCount() {
        return TAB_DEVICE_TYPE.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TAB_DEVICE_TYPE[position].getDeviceTypeName();
    }

    /**
     * Builds the presenter from injected dependencies plus the tab's device type and view; the
     * view is used only when no presenter is cached yet.
     */
    private FirmwareUpgradeContract.Presenter providePresenterFor(int index, FirmwareUpgradeContract.View firmwareUpgradeFragment, Context applicationContext) {
        FirmwareUpgradeContract.Presenter presenter = mTabPresenters.get(TAB_DEVICE_TYPE[index]);
        if(presenter == null) {
            presenter = new FirmwareUpgradePresenter(TAB_DEVICE_TYPE[index],
                    Injection.provideFirmwareVersionReader(applicationContext),
                    Injection.provideSensorRepository(applicationContext),
                    Injection.provideConnectionSession(),
                    Injection.provideAppSettings(applicationContext),
                    Injection.provideAutoSyncIntervalTimer(applicationContext),
                    firmwareUpgradeFragment);
            mTabPresenters.put(TAB_DEVICE_TYPE[index], presenter);
        }
        return presenter;
    }

    @Override
    public void onPageSelected(int i) {
        updateAppBarLayout(i);
    }

    private void updateAppBarLayout(int i) {
        FirmwareUpgradeContract.Presenter presenter = mTabPresenters.get(TAB_DEVICE_TYPE[i]);
        // A page can be selected before its presenter exists, and then the header is left as it
        // is.
        if(presenter == null) {
            return;
        }
        String currentVersion = presenter.getCurrentVersion();
        mActivity.updateAppBarLayout(TAB_DEVICE_TYPE[i], currentVersion);
    }

    @Override
    public void onPageScrolled(int p, float off, int offpix) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
