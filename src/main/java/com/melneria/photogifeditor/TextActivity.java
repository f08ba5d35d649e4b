/*
 * A screen for building a text sticker. An EditText sits inside a preview layout, and a keyboard
 * button plus three panel buttons control it: a font list, a text color and a background color
 * share one panel area. onClick switches which panel is visible and records whether color taps
 * target the text or its background. onItemClick then applies the picked color or typeface. When
 * the user taps done, the preview layout is drawn into a bitmap and handed to EditActivity's
 * instance as a sticker. A global-layout listener resizes the panel area to the keyboard's height
 * so that the panels take the keyboard's place.
 */
package com.melneria.photogifeditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class TextActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private InputMethodManager inputMethods;

    private GridView colorGrid;
    private ListView fontList;
    private EditText textInput;
    private RelativeLayout previewLayout, contentPanel;

    private FontAdapter fontAdapter;

    private boolean backgroundMode = false, keyboardShown = false;
    private ActivityHelper adController;
    private AdView adView;

    /**
     * Creates an ARGB_8888 bitmap the size of the view, which must already be laid out, since a
     * zero width or height makes createBitmap throw. If the view has a background drawable, only
     * that drawable is painted. Otherwise the view draws itself with its children.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = view.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        else
            view.draw(canvas);
        return bitmap;
    }

    /**
     * Hex strings parsed by Color.parseColor. The same array is given to ColorAdapter, so a grid
     * position indexes directly into it.
     */
    private String[] colors = {"#ffffff", "#1f1a17", "#5f2f5b", "#8e0855", "#894719", "#464c1c", "#4f5baa", "#005f57", "#7658c2", "#f6b118", "#669342", "#00888d", "#f46bb6", "#e1583a", "#00607e", "#6f6d6e", "#c31f3f", "#ef7f0b", "#aab80b", "#00607e", "#004777", "#260e03", "#ff5f15", "#7e553a", "#b9b299", "#363a74", "#762123", "#ff2b57", "#00264c", "#0e6cb7", "#80a3b7", "#00483a", "#008d99", "#72afb6", "#619081", "#00af9f", "#5c8726", "#916d00", "#ffc423", "#9a5107", "#f78528", "#e9a712", "#5a2048", "#ce4553", "#e60a0a"};

    /**
     * Asset paths loaded from the FontFamily string array; a list position indexes into it.
     */
    private String[] fontFiles;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_font:
                fontList.setVisibility(View.VISIBLE);
                // The keyboard is hidden whenever a panel opens, so the panel can use the space
                // the keyboard took.
                inputMethods.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                colorGrid.setVisibility(View.GONE);
                break;
            case R.id.btn_text_color:
                // Clearing backgroundMode makes the next color tap set the text color. The
                // bg_color case sets it so the next tap sets the background instead.
                backgroundMode = false;
                fontList.setVisibility(View.GONE);
                inputMethods.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                colorGrid.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_bg_color:
                backgroundMode = true;
                fontList.setVisibility(View.GONE);
                inputMethods.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                colorGrid.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_keyboard:
                textInput.setCursorVisible(true);
                fontList.setVisibility(View.GONE);
                textInput.requestFocus();
                textInput.setFocusableInTouchMode(true);
                // Focus is requested before showSoftInput so the forced keyboard is attached to
                // textInput. The color panel is hidden so the two do not overlap.
                inputMethods.showSoftInput(textInput, InputMethodManager.SHOW_FORCED);
                colorGrid.setVisibility(View.GONE);
                break;
            case R.id.btn_done:
                // The cursor is hidden before the capture so the caret does not appear in the
                // sticker bitmap.
                textInput.setCursorVisible(false);
                Bitmap bitmap = captureView(previewLayout);
                // The bitmap is passed to whatever instance EditActivity.getInstance returns, and
                // the activity then finishes.
                EditActivity.getInstance().addSticker(bitmap);
                adController.onLeave();
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text);

        adController = new ActivityHelper(this);

        adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        inputMethods = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        previewLayout = (RelativeLayout) findViewById(R.id.textPreviewLyt);//layout

        textInput = (EditText) findViewById(R.id.tm);//input text
        textInput.requestFocus();

        // Asks the window to show the keyboard when the screen opens, to match the focus requested
        // on textInput.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        findViewById(R.id.btn_keyboard).setOnClickListener(this);

        findViewById(R.id.btn_text_color).setOnClickListener(this);

        findViewById(R.id.btn_bg_color).setOnClickListener(this);

        findViewById(R.id.btn_font).setOnClickListener(this);

        findViewById(R.id.btn_done).setOnClickListener(this);

        contentPanel = (RelativeLayout) findViewById(R.id.contentPanel);

        ColorAdapter colorAdapter = new ColorAdapter(this, colors);

        colorGrid = (GridView) findViewById(R.id.colorGridView);

        colorGrid.setAdapter(colorAdapter);

        colorGrid.setOnItemClickListener(this);

        fontFiles = getResources().getStringArray(R.array.FontFamily);

        fontList = (ListView) findViewById(R.id.fontListView);

        fontAdapter = new FontAdapter(this, fontFiles);

        fontList.setAdapter(fontAdapter);

        fontList.setOnItemClickListener(this);

        final View activityRootView = findViewById(R.id.parentLayout);
        // Runs on every layout pass. It measures the keyboard as the root view's height minus the
        // visible window frame.
        contentPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);

                int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                Log.i("the", "" + heightDiff);
                // Differences up to 100 pixels are treated as system bars, not a keyboard. For
                // example, a 1920 px root with a 1100 px visible frame gives 820, so the panel
                // becomes 820 px tall. A difference of 72 leaves the panel as it is. The
                // LinearLayout params require contentPanel's parent to be a LinearLayout.
                if (heightDiff > 100) {
                    LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightDiff);
                    contentPanel.setLayoutParams(newParams);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.colorGridView:
                // backgroundMode, set by the last color button pressed, decides whether the parsed
                // color goes to the background or the text.
                if (backgroundMode)
                    textInput.setBackgroundColor(Color.parseColor(colors[position]));
                else
                    textInput.setTextColor(Color.parseColor(colors[position]));
                break;
            case R.id.fontListView:
                // Builds a new Typeface from the asset file each time it is picked; a missing
                // asset path makes createFromAsset throw.
                Typeface tf = Typeface.createFromAsset(getAssets(), fontFiles[position]);
                textInput.setTypeface(tf);
                break;
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause, and in onResume it is resumed after
        // super.onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adController != null) {
            adController.resume();
        }
        if (adView != null) {
            adView.resume();
        }
    }
}
