/*
 * Shows a list of countries, filtered by a text box, and opens city selection when one is tapped.
 * The presenter is injected through setPresenter before the fragment resumes. On each resume,
 * start pushes the continent's countries into the adapter. A tap fills the text box, shows a
 * progress dialog and asks the presenter to load that country's cities. Progress updates arrive on
 * a worker thread and are posted to the UI thread. On completion the city selection activity is
 * launched and the dialog closed.
 */
package com.dortario.airqualityapp.generalhome.cityselection.country;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.cityselection.city.CitySelectionActivity;
import com.dortario.airqualityapp.generalhome.cityselection.data.Country;
import com.dortario.airqualityapp.generalhome.cityselection.recycler.CountrySelectionAdapter;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectionFragment extends Fragment implements CountrySelectionContract.View {

    private CountrySelectionContract.Presenter mPresenter;

    private EditText etSelection;
    private RecyclerView rvSelection;
    private RecyclerView.LayoutManager layoutManager;
    private CountrySelectionAdapter selectionAdapter;

    public CountrySelectionFragment() {
    }

    public static CountrySelectionFragment newInstance() {
        return new CountrySelectionFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mPresenter must already be set by the activity's onCreate; otherwise this dereferences
        // null.
        mPresenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.country_selection_fragment, container, false);

        // Set the EditText
        etSelection = (EditText) root.findViewById(R.id.et_country_selections);
        etSelection.setHint(R.string.select_country);
        etSelection.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit rebuilds the continent's full country list from the presenter and
                // passes it to the adapter with the typed text, rather than narrowing the
                // adapter's current contents.
                selectionAdapter.filterBy(etSelection.getText().toString(), mPresenter.getFilteredCountries());
            }
        });

        // Set the RecyclerView
        rvSelection = (RecyclerView) root.findViewById(R.id.recycler_country_selections);
        layoutManager = new LinearLayoutManager(getContext());
        rvSelection.setLayoutManager(layoutManager);
        // The adapter starts empty and is filled only when the presenter's start calls
        // setFilteredCountries.
        selectionAdapter = new CountrySelectionAdapter(
                new ArrayList<Country>(),
                new CountrySelectionAdapter.OnItemClickListener() {
                    @Override
                    public void onPressed(final Country country) {
                        goToCitySelection(country);
                    }
                });
        rvSelection.setAdapter(selectionAdapter);

        return root;
    }

    private void goToCitySelection(final Country country) {
        // Setting the text also fires the watcher above, so the list is re-filtered by the chosen
        // country's name.
        etSelection.setText(country.getCountryName());

        // Create the progress dialog here
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading_cities));
        progressDialog.setProgress(0);
        // The dialog cannot be dismissed by the user; only onFinishLoadingCities closes it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // It stays indeterminate until the first update with a nonzero count, because max is not
        // known before then.
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // The message view is looked up only after show(); the null check skips recolouring if no
        // such view is found.
        AppCompatTextView textView = (AppCompatTextView) progressDialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setTextColor(getResources().getColor(R.color.blue_dark));
        }

        // Call presenter to load cities and report the progress in the dialog
        mPresenter.loadCities(country.getCountryCode(), new CountrySelectionContract.LoadCitiesListener() {
            @Override
            public void onFinishLoadingCities() {
                // This runs from the task's onPostExecute on the UI thread, so the activity can be
                // started directly, with the country code passed as the extra.
                Intent intent = new Intent(getContext(), CitySelectionActivity.class);
                intent.putExtra("COUNTRY_CODE", country.getCountryCode());
                startActivity(intent);
                progressDialog.dismiss();
            }

            @Override
            public void onUpdate(final int current, final int max) {
                // If the fragment is no longer attached, getActivity returns null and the update
                // is dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first nonzero update switches the dialog to determinate and sets
                            // max once, as later updates skip this branch.
                            if (progressDialog.isIndeterminate() && current > 0) {
                                progressDialog.setIndeterminate(false);
                                progressDialog.setMax(max);
                            }
                            // Throttles redraws. For example, with max 5230 the bar moves at 1000,
                            // 2000, 3000, 4000 and 5000, then on every value from 5130 up, because
                            // 5130 + 100 >= 5230.
                            if (current % 1000 == 0 || current + 100 >= max) {
                                progressDialog.setProgress(current);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setPresenter(CountrySelectionContract.Presenter presenter) {
        // Rejects null so that a missing presenter fails here rather than in a later lifecycle
        // callback.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setFilteredCountries(List<Country> filteredCountries) {
        selectionAdapter.update(filteredCountries);
    }
}
