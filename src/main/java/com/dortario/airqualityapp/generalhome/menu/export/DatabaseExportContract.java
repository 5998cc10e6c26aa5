/*
 * Pairs a progress View with a Presenter that starts the export and reports the resulting files,
 * or failure, through a Callback.
 */
package com.dortario.airqualityapp.generalhome.menu.export;

import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.BaseView;

import java.io.File;
import java.util.Map;

public interface DatabaseExportContract {

    interface View extends BaseView<Presenter> {


        /**
         * Switches the bar to a fixed scale whose maximum is the total number of logs to be
         * written.
         */
        void setProgressDialogDeterminate(int totalLogCount);

        void hideProgressDialog();

        void showProgressDialog();

        void incrementProgress();

    }


    interface Presenter extends BasePresenter {


        void startDatabaseExport(Callback callback);

        interface Callback {
            /**
             * Files are keyed by sensor address.
             */
            void onDone(Map<String, File> files);
            void onFailed();
        }

    }


}
