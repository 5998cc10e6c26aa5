/*
 * Shows the fixed continent list from Continent.getContinents, narrows it as the user types, and
 * opens the country selection screen for a tapped continent, passing its code as an intent extra.
 * The list comes straight from Continent rather than from the presenter, both as the adapter's
 * starting data and as the source for each filter pass.
 */
package com.dortario.airqualityapp.generalhome.cityselection.continent;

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
import com.dortario.airqualityapp.generalhome.cityselection.country.CountrySelectionActivity;
import com.dortario.airqualityapp.generalhome.cityselection.data.Continent;
import com.dortario.airqualityapp.generalhome.cityselection.recycler.ContinentSelectionAdapter;

public class ContinentSelectionFragment extends Fragment implements ContinentSelectionContract.View {
    /**
     * Extra key for the chosen continent's code in the intent that opens CountrySelectionActivity.
     */
    @SuppressWarnings({"WeakerAccess"})
    public static final String CONTINENT_CODE = "CONTINENT_CODE";

    private EditText etSelection;
    private RecyclerView rvSelection;
    private ContinentSelectionAdapter selectionAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private ContinentSelectionContract.Presenter mPresenter;

    public ContinentSelectionFragment(){}

    /**
     * Use this factory method to create a new instance of this fragment.
     * @return A new instance of fragment ContinentSelectionFragment
     */
    public static ContinentSelectionFragment newInstance(){
        return new ContinentSelectionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.continent_selection_fragment, container, false);

        // Same view ids as the city fragment, with the hint switched to continents.
        etSelection = (EditText)v.findViewById(R.id.et_selections);
        etSelection.setHint(R.string.select_continent);
        etSelection.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            // Filters from the full continent list each time, not from the rows currently shown.
            @Override
            public void afterTextChanged(Editable editable) {
                // Filter the continents by the typed query
                selectionAdapter.filterBy(etSelection.getText().toString(), Continent.getContinents());
            }
        });

        rvSelection = (RecyclerView)v.findViewById(R.id.recycler_selections);
        layoutManager = new LinearLayoutManager(getContext());
        rvSelection.setLayoutManager(layoutManager);

        // Unlike the city list, rows are present at once because the continent data needs no
        // loading.
        selectionAdapter = new ContinentSelectionAdapter(Continent.getContinents(), new ContinentSelectionAdapter.OnItemClickListener() {
            @Override
            public void onPressed(Continent pressedContinent) {
                // setText fires the watcher, so the list is filtered to the tapped name before the
                // next activity starts.
                etSelection.setText(pressedContinent.getContinentName());

                // Open the country selection for the chosen continent
                Intent intent = new Intent(getContext(), CountrySelectionActivity.class);
                // No CLEAR_TOP flag here, so the country screen is pushed on top and going back
                // returns to this list.
                intent.putExtra(CONTINENT_CODE, pressedContinent.getContinentCode());
                startActivity(intent);
            }
        });

        rvSelection.setAdapter(selectionAdapter);

        return v;
    }

    @Override
    public void setPresenter(ContinentSelectionContract.Presenter presenter) {
        // Rejects null with a NullPointerException; the stored presenter is the one
        // ContinentSelectionActivity creates.
        mPresenter = Preconditions.checkNotNull(presenter);
    }
}
