/*
 * Lets the user capture the app's content view as a bitmap, scribble on it in translucent red, and
 * send it through an ACTION_SEND_MULTIPLE chooser. The capture is shown in the module's image
 * view. Drawing lays a full-screen ImageView of the same bitmap over the app and closes the
 * drawer, and touch strokes are painted straight into that bitmap. Sending writes the bitmap as a
 * PNG to external storage, attaches its file URI, starts the chooser, then clears the capture and
 * reloads the active module. The draw and send buttons are visible only while a capture exists.
 */
package net.zenvevik.evo.drawer.modules.builtin;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenvevik.core.utils.Views;
import net.zenvevik.evo.R;
import net.zenvevik.evo.drawer.EvoDrawer;
import net.zenvevik.evo.drawer.modules.Module;
import net.zenvevik.evo.drawer.views.EvoContainerLayout;
import net.zenvevik.evo.utility.PreferencesHelper;

public class FeedbackModule extends Module {
    private ImageView ivScreenshot;
    /**
     * One bitmap is shared by the preview, the drawing overlay and saveScreenshot. Strokes change
     * it in place, and clearScreenshot recycles it.
     */
    private Bitmap currentCapture;
    /**
     * Non-null exactly while the drawing overlay is attached, which is what isDrawing tests.
     */
    private ImageView drawingView;

    public FeedbackModule(Application application) {
        super(application);
    }

    @Override
    public String getName() {
        return "Feedback";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drawer_module_feedback;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void onViewCreated(View view) {
        ivScreenshot = (ImageView) Views.findById(getView(), R.id.iv_screenshot);

        final ToggleButton toggleDraw = (ToggleButton) Views.findById(view, R.id.btn_draw);
        // Restores the toggle state when the view is recreated while an overlay is still up.
        toggleDraw.setChecked(isDrawing());
        toggleDraw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    startDraw();
                else
                    stopDraw();
            }
        });

        final Button btnSend = (Button) Views.findById(view, R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport();
            }
        });

        View btnScreenshot = Views.findById(view, R.id.btn_screenshot);
        btnScreenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The draw and send buttons stay hidden until a capture exists, so they are
                // revealed here.
                takeScreenshot();
                toggleDraw.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.VISIBLE);
            }
        });
        // A capture kept from before the view was recreated is shown again together with its
        // buttons.
        if (currentCapture != null) {
            ivScreenshot.setImageBitmap(currentCapture);
            toggleDraw.setVisibility(View.VISIBLE);
            btnSend.setVisibility(View.VISIBLE);
        } else {
            toggleDraw.setVisibility(View.GONE);
            btnSend.setVisibility(View.GONE);
        }
    }

    private void clearReport() {
        clearScreenshot();
        // Runs after the capture is gone, so a view built afterwards starts with draw and send
        // hidden.
        getDrawer().reloadActiveModule();
    }

    private boolean isDrawing() {
        return drawingView != null;
    }

    private void clearScreenshot() {
        // The overlay goes first because it displays the bitmap that is about to be recycled.
        stopDraw();
        if (currentCapture != null) {
            currentCapture.recycle();
            currentCapture = null;
        }
    }

    private void takeScreenshot() {
        // Each new screenshot replaces the previous one and ends any drawing session.
        clearScreenshot();

        EvoContainerLayout container = getDrawer().getAppContainer();
        View contentView = container.findViewById(R.id.drawer_app_content);

        // The drawing cache is enabled only long enough to read the rendered content.
        contentView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(contentView.getDrawingCache());
        contentView.setDrawingCacheEnabled(false);

        // The window background is painted underneath, so transparent parts of the content come
        // out with the real background rather than as transparent pixels.
        Drawable background = getActivity().getWindow().getDecorView().getBackground();
        // A bitmap created with width, height and config is mutable, so the Canvas here and the
        // later strokes can write into it.
        currentCapture = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(currentCapture);
        if (background != null) {
            background.draw(canvas);
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();

        ivScreenshot.setImageBitmap(currentCapture);
    }

    private void stopDraw() {
        if (drawingView != null) {
            getDrawer().removeOverlayView(drawingView);
            drawingView = null;
        }
    }

    private void startDraw() {
        // Clears any previous overlay, so at most one exists at a time.
        stopDraw();

        drawingView = new ImageView(getContext());
        drawingView.setImageBitmap(currentCapture);
        drawingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // CENTER_INSIDE together with adjustViewBounds shows the whole capture without cropping.
        drawingView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        drawingView.setAdjustViewBounds(true);

        // Strokes go straight into currentCapture, so the preview and the file sent later both
        // include them.
        final Canvas canvas = new Canvas(currentCapture);
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // The 3dp stroke width is converted to pixels for this display, for example 9 px at
        // density 3.
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getActivity().getResources().getDisplayMetrics()));
        // Red at alpha 0xAA, which is about two-thirds opaque.
        paint.setColor(0xAAff0000);

        drawingView.setOnTouchListener(new View.OnTouchListener() {
            // Last point drawn; each new segment starts here.
            private float prevX = -1;
            private float prevY = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Starting from the touch point makes the first segment zero length.
                        prevX = event.getX();
                        prevY = event.getY();
                        // falls through to draw from the touch point
                    case MotionEvent.ACTION_MOVE:
                        // drawLines treats every four floats as a separate segment, so each
                        // historical point is written twice to chain the segments. With 2
                        // historical points the array holds 4*2+4 = 12 floats: prev to h0, h0 to
                        // h1, and h1 to the current point.
                        int datapoints = event.getHistorySize();
                        float[] list = new float[4 * datapoints + 4];
                        int i = 0;
                        list[i++] = prevX;
                        list[i++] = prevY;
                        for (int h = 0; h < datapoints; h++) {
                            list[i++] = event.getHistoricalX(h);
                            list[i++] = event.getHistoricalY(h);
                            list[i++] = event.getHistoricalX(h);
                            list[i++] = event.getHistoricalY(h);
                        }
                        list[i++] = event.getX();
                        list[i++] = event.getY();
                        canvas.drawLines(list, paint);
                        drawingView.invalidate();
                        prevX = event.getX();
                        prevY = event.getY();
                        break;
                }
                // Consumes every event, including up and cancel, so the overlay keeps receiving
                // the whole gesture.
                return true;
            }
        });

        EvoDrawer drawer = getDrawer();
        drawer.addOverlayView(drawingView);
        drawer.close();
    }

    /**
     * Collects every preference file as file name, then key, then value as text. String.valueOf
     * turns a null value into "null" and other values into their toString form.
     */
    private Map<String, Map<String, String>> getPreferences() {
        Map<String, Map<String, String>> allPreferences = new HashMap<String, Map<String, String>>();

        List<String> prefsFiles = PreferencesHelper.getPreferenceFiles(getApplication());

        for (String prefFile : prefsFiles) {
            Map<String, String> preferences = new HashMap<String, String>();

            // Mode 0 is MODE_PRIVATE.
            SharedPreferences sharedPrefs = getApplication().getSharedPreferences(prefFile, 0);
            Map<String, ?> map = sharedPrefs.getAll();

            for (Map.Entry<String, ?> entry : map.entrySet()) {
                preferences.put(entry.getKey(), String.valueOf(entry.getValue()));
            }

            allPreferences.put(prefFile, preferences);
        }

        return allPreferences;
    }


    private Map<String, String> getAppInfo() {
        Map<String, String> info = new HashMap<String, String>();
        return info;
    }

    private File saveScreenshot() {
        // Reports go to evo_reports on external storage, named by the current time in
        // milliseconds. mkdirs creates the folder on first use and does nothing if it already
        // exists.
        String directoryPath = String.format("%s/evo_reports", Environment.getExternalStorageDirectory().getAbsolutePath());
        File dir = new File(directoryPath);
        dir.mkdirs();
        File file = new File(String.format("%s/%d.png", dir.getAbsolutePath(), System.currentTimeMillis()));

        try {
            FileOutputStream ostream = new FileOutputStream(file);
            // The quality argument has no effect on PNG, which is lossless.
            currentCapture.compress(Bitmap.CompressFormat.PNG, 90, ostream);
            return file;
        } catch (FileNotFoundException e) {
            // A file that cannot be opened aborts the send with an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    private void sendReport() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(Uri.fromFile(saveScreenshot()));

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        // Although there is only one attachment, ACTION_SEND_MULTIPLE is used so that EXTRA_STREAM
        // takes the list of URIs.
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback Report");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);

        getActivity().startActivity(Intent.createChooser(emailIntent, "Send using:"));

        // The capture is cleared right after the chooser starts; the saved file stays on disk for
        // the receiving app.
        clearReport();
    }
}
