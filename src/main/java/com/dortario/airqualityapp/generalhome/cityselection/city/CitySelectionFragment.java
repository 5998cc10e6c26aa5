/*
 * Shows a searchable list of one country's cities and sends the picked city back to the settings
 * screen. The presenter is attached through setPresenter, is started and stopped with the
 * fragment's onStart and onStop, and pushes loaded cities in through setFilteredCities, which
 * hands them to the adapter. Each edit of the search field asks the presenter for its full loaded
 * list and lets the adapter filter it by the typed text; tapping a row opens the settings activity
 * with that city in the intent extras.
 */
package com.dortario.airqualityapp.generalhome.cityselection.city;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.cityselection.recycler.CitySelectionAdapter;
import com.dortario.airqualityapp.generalhome.data.city.City;
import com.dortario.airqualityapp.generalhome.menusettings.MenuSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class CitySelectionFragment extends Fragment implements CitySelectionContract.View {
    /**
     * Extra key under which the chosen city is passed as a Parcelable to the settings activity.
     */
    @SuppressWarnings({"WeakerAccess"})
    public static final String CITY = "CITY";

    /**
     * Intent extra key that CitySelectionActivity reads to get the country whose cities are
     * listed.
     */
    @SuppressWarnings({"WeakerAccess"})
    public static final String COUNTRY_CODE = "COUNTRY_CODE";

    private EditText etSelection;
    private RecyclerView rvSelection;
    private CitySelectionAdapter selectionAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private CitySelectionContract.Presenter mPresenter;

    public CitySelectionFragment(){}

    public static CitySelectionFragment newInstance(){
        return new CitySelectionFragment();
    }

    /**
     * mPresenter must already be set here; CitySelectionPresenter's constructor calls
     * setPresenter, and CitySelectionActivity builds it in onCreate.
     */
    @Override
    public void onStart(){
        super.onStart();

        // This means invoking the start for the presenter which must extend from the BasePresenter
        mPresenter.start();
    }

    @Override
    public void onStop(){
        super.onStop();

        // This means invoking the stop for the presenter which must extend from the BasePresenter
        mPresenter.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.city_selection_fragment, container, false);

        etSelection = (EditText)v.findViewById(R.id.et_selections);
        etSelection.setHint(R.string.select_city);
        etSelection.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            // selectionAdapter is read when the text changes, not when the watcher is made, so it
            // has been assigned further down by then. The source is a fresh copy of the loaded
            // cities, or an empty list before loading finishes.
            @Override
            public void afterTextChanged(Editable editable) {
                // Filter the cities by the typed query
                selectionAdapter.filterBy(etSelection.getText().toString(), mPresenter.getFilteredCities());
            }
        });

        rvSelection = (RecyclerView)v.findViewById(R.id.recycler_selections);
        layoutManager = new LinearLayoutManager(getContext());
        rvSelection.setLayoutManager(layoutManager);

        // Starts empty; rows arrive once the presenter loads cities and calls setFilteredCities.
        selectionAdapter = new CitySelectionAdapter(new ArrayList<City>(), new CitySelectionAdapter.OnItemClickListener() {
            @Override
            public void onPressed(City pressedCity) {
                // setText fires the watcher above, so the list is filtered by the city name before
                // the settings screen opens.
                etSelection.setText(pressedCity.getCityName());

                // Go back to the settings page with the chosen city
                goBackToAppSettingsPage(pressedCity);
            }
        });

        rvSelection.setAdapter(selectionAdapter);

        return v;
    }

    private void goBackToAppSettingsPage(City city){
        Intent intent = new Intent(getContext(), MenuSettingsActivity.class);
        // If the settings activity is already in the back stack, the activities above it are
        // closed instead of a new copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Pass the selected city to the settings page
        Bundle bundle = new Bundle();
        bundle.putParcelable(CITY, city);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void setFilteredCities(List<City> mCityList) {
        selectionAdapter.update(mCityList);
    }

    @Override
    public void setPresenter(CitySelectionContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }
}
