/*
 * Shows the news feed in a RecyclerView and forwards user actions to the presenter. The adapter is
 * built in onCreate with empty news and sensor lists, and replaceList and updateSensors fill it
 * later; onCreateView only attaches it and wires up the clear and refresh cards. The presenter
 * either arrives through setPresenter from its own constructor or is fetched from MainActivity in
 * onAttach. It is started in onResume and stopped in onStop.
 */
package com.dortario.airqualityapp.generalhome.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.home.model.HomeItem;
import com.dortario.airqualityapp.generalhome.home.view.list.LinearLayoutManagerWithSmoothScroller;
import com.dortario.airqualityapp.generalhome.home.view.list.mover.ItemTouchListener;
import com.dortario.airqualityapp.generalhome.info.InfoActivity;
import com.dortario.airqualityapp.generalhome.main.MainActivity;
import com.dortario.airqualityapp.generalhome.news.model.NewsItem;
import com.dortario.airqualityapp.generalhome.news.views.NewsItemListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsFragment extends Fragment implements NewsContract.View {
    private NewsContract.Presenter mPresenter;
    private NewsItemListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private CardView cvClear, cvRefresh;

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lists start empty; the presenter fills them once it is started.
        mAdapter = new NewsItemListAdapter(
                getContext(),
                new ArrayList<>(0),
                new ArrayList<>(0),
                new ItemTouchListener() {
                    @Override
                    public void onClick(String id, int position) {
                        // An id that the whole pattern matches is treated as a sensor address and
                        // opens its details. Any other id opens the news dialog, which needs a
                        // live context, so a tap on a detached fragment is ignored.
                        if (validate(id)) {
                            mPresenter.openSensorDetails(id);
                        } else {
                            if (getContext() != null)
                                mPresenter.openDialog(id, getContext());
                        }
                    }

                    public boolean validate(String mac) {

                        Pattern pattern = Pattern
                                .compile("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})|([0-9a-fA-F]{4}\\\\.[0-9a-fA-F]{4}\\\\.[0-9a-fA-F]{4})$”;");
                        Matcher matcher = pattern.matcher(mac);

                        return matcher.matches();

                    }

                    @Override
                    public void onMove(List<HomeItem> mItems) {

                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        AirComfortApplication.logDiffSinceStart("NewsFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.news_fragment, container, false);
        setHasOptionsMenu(true);

        cvClear = root.findViewById(R.id.delete);
        cvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPresenter.clear();
            }
        });

        cvRefresh = root.findViewById(R.id.refresh);
        // A refresh tap is ignored while no presenter is set.
        cvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mPresenter != null) {
                    mPresenter.refresh();
                }
            }
        });
        mRecyclerView = root.findViewById(R.id.news_table);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getContext()));
        return root;
    }

    @Override
    public void setPresenter(NewsContract.Presenter presenter) {
        // NewsPresenter's constructor calls this; a null presenter throws at once.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach runs before onCreate, so the presenter is in place before the adapter's tap
        // handler can use it. The host must be a MainActivity, or the cast throws
        // ClassCastException.
        if (mPresenter == null) {
            mPresenter = ((MainActivity) context).providePresenterFor(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.start();
    }

    @Override
    public void onStop() {
        mPresenter.stop();
        super.onStop();
    }



    @Override
    public void replaceList(final List<NewsItem> newsItems) {
        // The adapter is changed on the UI thread, so this can be called from a repository
        // callback on another thread; getActivity must not be null when it runs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.replaceList(newsItems);
            }
        });
    }

    @Override
    public void openInfoPage(SensorData device) {
        Intent intent = new Intent(getContext(), InfoActivity.class);
        // The whole SensorData is sent under the "sensor_address" key. The activity, not the
        // fragment, starts InfoActivity, so the result for SENSOR_INFO_IS_FINISH goes to the
        // activity.
        intent.putExtra("sensor_address", device);
        getActivity().startActivityForResult(intent, InfoActivity.SENSOR_INFO_IS_FINISH);
    }

    @Override
    public void updateSensors(List<SensorData> sensors) {
        mAdapter.updateSensorList(sensors);
    }

}
