/*
 * Runs the splash screen's data load off the UI thread and opens the result screen when it
 * succeeds. onPreExecute records the start time, doInBackground waits for the activity's location
 * and passes it to the shared DataProvider singleton, and onPostExecute reads color, icon and tip
 * back from that singleton for ResultActivity.
 */
package com.bellavia.climatip.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.bellavia.climatip.DataProvider;
import com.bellavia.climatip.ResultActivity;
import com.bellavia.climatip.SplashLoadActivity;

public class LoadTask extends AsyncTask<Void, Void, Integer> {

    /**
     * doInBackground returns one of these codes, and onPostExecute goes on only for STATUS_OK.
     */
    static int STATUS_OK = 0;
    static int STATUS_UNEXPECTED_ERROR = -1;

    private SplashLoadActivity mActivity;
    /**
     * Set on the UI thread before the background work and passed on as startTimestamp.
     */
    private long mStartTimestamp;


    public LoadTask(SplashLoadActivity activity) {
        mActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        Log.d("LoadTask:onPreExecute", "onPreExecute() called");
        mStartTimestamp = System.currentTimeMillis();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Log.d("LoadTask:doInBackground", "doInBackground() called");

        // Busy-wait until the activity has obtained a location, or until Back cancels the task
        while (mActivity.mCurrentLoc == null) {
            if (isCancelled()) {
                return STATUS_UNEXPECTED_ERROR;
            }
        }

        // The loader takes the coordinates as decimal strings.
        String latitude = String.valueOf(mActivity.mCurrentLoc.getLatitude());
        String longitude = String.valueOf(mActivity.mCurrentLoc.getLongitude());

        try {
            DataProvider.getInstance().load(latitude, longitude);
            Log.d("LoadTask:doInBackground", "STATUS_OK");
            return STATUS_OK;

        } catch (Exception e) {
            Log.d("LoadTask:doInBackground", "STATUS_UNEXPECTED_ERROR");
            e.printStackTrace();
            // After this, onPostExecute sees an error status and does nothing more.
            mActivity.finish();
            return STATUS_UNEXPECTED_ERROR;
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        // The result screen is started only after a successful load; doInBackground has already
        // finished the splash after a failed one.
        Log.d("LoadTask.onPostExecute", "status=" + status);
        if (status != STATUS_OK) {
            return;
        }
        // This singleton holds the values the background load stored.
        DataProvider dataProvider = DataProvider.getInstance();

        Intent resultActivityIntent = new Intent(mActivity, ResultActivity.class);
        resultActivityIntent.putExtra("startTimestamp", mStartTimestamp);
        resultActivityIntent.putExtra("color", dataProvider.getColor());
        resultActivityIntent.putExtra("icon", dataProvider.getIcon());
        resultActivityIntent.putExtra("tip", dataProvider.getTip());

        mActivity.startActivity(resultActivityIntent);
    }


}
