package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports an activity's view hierarchy and a screenshot of it to the visual editor over the dashboard channel,
 * and asks the dashboard for images the loader cannot fetch itself.
 */
class ViewHierarchyReporter implements ActivityTask, ActivityListener {
    static final String TAG = ViewHierarchyReporter.class.getSimpleName();
    /** The dashboard's keys are hidden strings in this code base; the image's key stays empty like them. */
    private static final String IMAGE_KEY = "";
    private static final long RETRY_MS = 1000;

    /** Sent back with each hierarchy report. */
    JSONObject reportContext;
    /** The dashboard channel reports go to; null while there is none. */
    MessageChannel channel;
    private final ViewFactory factory;
    private final Dispatcher dispatcher;

    ViewHierarchyReporter(ViewFactory factory) {
        this.factory = factory;
        this.dispatcher = factory.getDispatcher();
    }

    void sendReport(JSONObject report) {
        if (channel != null) channel.sendMessage(report);
    }

    /** Reports the resumed activity (or the next one to resume). */
    void refresh() {
        dispatcher.runOnActivity(this);
    }

    /** An activity comes back after the app went to the background: the report is refreshed. */
    @Override
    public void onActivityResumed(Activity activity) {
        new ScheduledStateTask(this, dispatcher).run();
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void execute(Activity activity) {
        dispatcher.post(new ActivityDispatchTask(this, activity));
    }

    /** Takes the screenshot now (main thread); the hierarchy follows once the posted task runs. */
    void capture(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap shot = null;
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
        }
        dispatcher.post(new ScreenshotCaptureTask(this, activity, shot));
    }

    /**
     * First call (main thread): builds the hierarchy and hands it to a worker that sends it. Then: sends the
     * screenshot once the channel is ready, retrying later while it is not and the activity is still resumed.
     */
    void report(Activity activity, Bitmap shot, JSONArray hierarchy, boolean first) {
        if (first) {
            JSONArray views = new JSONArray();
            try {
                views.put(factory.createNode(activity.getWindow().getDecorView(), factory, 0).toJson());
            } catch (JSONException e) {
                SdkLogger.warning(TAG, activity.toString(), e);
            }
            Scheduler.executor.execute(new ScreenshotReportTask(this, views, activity, shot));
            return;
        }
        if (shot == null || channel == null) return;
        if (!channel.isTransportReady()) {
            // a screenshot waits for the channel only while its activity is still the resumed one
            if (dispatcher.resumed.get() != activity) return;
            Scheduler.defaultScheduler.schedule(new ScreenshotRetryTask(this, activity, shot, hierarchy),
                    RETRY_MS, TimeUnit.MILLISECONDS);
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        try {
            sendReport(new JSONObject().put(IMAGE_KEY, Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
        } catch (JSONException e) {
            SdkLogger.warning(TAG, activity.toString(), e);
        }
    }

    /** Asks the dashboard for an image; its reply reaches {@link BitmapDrawableLoader#handleResponse}. */
    void requestImage(URI uri) {
        Scheduler.executor.execute(new UriReportTask(this, uri));
    }
}
