/*
 * Drives the news screen: it reads all news from the news repository, turns them into feed items
 * ordered by the RecentNewsSort sorter, and hands them to the view, along with the stored sensors.
 * Between start and stop it watches the news repository as a Subject watcher, and every
 * notification reloads the whole feed. The last loaded NewsData list is kept, so that a tapped
 * non-sensor item can be shown in a dialog with a title, message, optional web link and delete
 * icon. Clear, delete and refresh go back to the repository or the news manager.
 */
package com.dortario.airqualityapp.generalhome.news;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.news.NewsData;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.NewsDataSource;
import com.dortario.airqualityapp.generalhome.data.source.NewsRepository;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.news.model.NewsItem;
import com.dortario.airqualityapp.generalhome.news.model.NewsItemFactory;
import com.dortario.airqualityapp.generalhome.news.sort.NewsSorter;
import com.dortario.airqualityapp.generalhome.news.sort.RecentNewsSort;
import com.dortario.airqualityapp.generalhome.notification.NewsManager;
import com.dortario.airqualityapp.generalhome.util.AirComfortWebsiteUtility;
import com.dortario.airqualityapp.generalhome.util.observable.Subject;

import java.util.ArrayList;
import java.util.List;

public class NewsPresenter implements NewsContract.Presenter, Subject.Watcher<NewsData> {

    private final NewsManager mNewsManager;
    private final SensorRepository mRepository;
    private final NewsRepository mNewsRepository;
    private final NewsContract.View mView;
    private final NewsSorter RECENT_SORTER = new RecentNewsSort();
    /**
     * Raw list from the latest successful load, which openDialog searches by address; it is null
     * until news first loads, and openDialog does nothing in that case.
     */
    private List<NewsData> mNewsDataList;

    public NewsPresenter(NewsContract.View view, NewsManager newsManager,
                  SensorRepository repository, NewsRepository newsRepository) {
        mNewsManager = Preconditions.checkNotNull(newsManager);
        mRepository = Preconditions.checkNotNull(repository);
        mNewsRepository = Preconditions.checkNotNull(newsRepository);
        mView = Preconditions.checkNotNull(view);
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        mNewsRepository.register(this);
        loadNews();
        loadSensors();

        AirComfortApplication.logDiffSinceStart("NewsPresenter");
    }

    private void loadNews() {
        mNewsRepository.getAllNews(new NewsDataSource.LoadNewsCallback() {
            @Override
            public void onNewsLoaded(List<NewsData> newsDataList) {
                // The unsorted data is cached, while the view gets the NewsItemFactory items after
                // the sorter has ordered them.
                mNewsDataList = newsDataList;
                List<NewsItem> feedItems = RECENT_SORTER.sort(NewsItemFactory.create(newsDataList));
                mView.replaceList(feedItems);
            }

            @Override
            public void onNewsDataNotAvailable() {

                // The view is emptied, but mNewsDataList keeps any list from an earlier load, so
                // openDialog can still find those items.
                mView.replaceList(new ArrayList<NewsItem>());
            }
        });
    }

    private void loadSensors() {

        mRepository.getSensors(new SensorDataSource.LoadSensorsCallback() {
            @Override
            public void onSensorsLoaded(final List<SensorData> sensors) {

                mView.updateSensors(sensors);

            }

            @Override
            public void onDataNotAvailable() {
                mView.updateSensors(new ArrayList<SensorData>(0));
            }
        });
    }

    @Override
    public void stop() {
        // Only the news subscription is dropped; sensors are loaded once per start and are not
        // watched.
        mNewsRepository.unRegister(this);
    }

    @Override
    public void openSensorDetails(String address) {
        // Looks the sensor up by address and opens its info page once it loads.
        mRepository.getSensor(address, new SensorDataSource.GetSensorCallback() {
            @Override
            public void onSensorLoaded(SensorData device) {
                mView.openInfoPage(device);
            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    @Override
    public void openDialog(final String address, final Context context) {
        if (mNewsDataList != null) {
            for (NewsData newsData : mNewsDataList) {
                // The first item whose address equals the tapped id is shown, and the break below
                // stops the search there.
                if (newsData.getAddress().equals(address)) {
                    // The name splits at the first ", ": "Smog alert, Levels high, stay in" gives
                    // title "Smog alert" and message "Levels high, stay in". A name without ", "
                    // is the message alone.
                    final String[] message = newsData.getName().split(", ", 2);
                    final AlertDialog dialog = new AlertDialog.Builder(context, R.style.Dialog).setMessage(message[message.length - 1]).create();
                    // The address doubles as a link: when it contains "http", a Read more button
                    // opens it as a web page.
                    if (address.contains("http")) {

                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Read more", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Uri uri = Uri.parse(address);
                                AirComfortWebsiteUtility.openWebPage(context, uri);
                                dialogInterface.dismiss();
                            }
                        });
                    }

                    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

                    TextView textView = new TextView(context);
                    // If the name has no ", ", the title is blank, so the text appears only once,
                    // as the message.
                    textView.setText(message.length > 1 ? message[0] : "");
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                    ImageView imageView = new ImageView(context);
                    imageView.setImageResource(android.R.drawable.ic_menu_delete);
                    ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red)));
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The delete icon removes this item from the repository by its address
                            // and closes the dialog.
                            mNewsRepository.removeNews(address);
                            dialog.dismiss();
                        }
                    });

                    // Density is cut to a whole number before scaling. At density 3 the icon is 72
                    // px square, and the title padding is 72 left, 48 top, 48 right and 12 bottom;
                    // a density of 2.75 truncates to 2, giving a 48 px icon.
                    int multiplier = (int) context.getResources().getDisplayMetrics().density;
                    final int size = 24 * multiplier;
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    imageView.setLayoutParams(lp);

                    RelativeLayout linearLayout = new RelativeLayout(context);
                    linearLayout.setPadding(size, size-(8*multiplier), size-(8*multiplier), size/6);
                    linearLayout.addView(textView);
                    linearLayout.addView(imageView);

                    // This layout replaces the dialog's standard title, with the title text on the
                    // left and the delete icon at the right edge.
                    dialog.setCustomTitle(linearLayout);
                    dialog.show();
                    break;
                }
            }
        }
    }

    @Override
    public void clear() {
        // Removes every news item; refresh below asks the news manager for new ones instead.
        mNewsRepository.removeAll();
    }

    @Override
    public void refresh() {
        mNewsManager.refresh();
    }

    @Override
    public void update(Subject subject, NewsData data) {
        loadNews();
    }
}
