/*
 * Lets the user edit one frame of a GIF and write the result back over that frame. onCreate must
 * call initScreenSize before loadBitmap, because the downsampling and fit both use the screen
 * size. The frame path is GifEditorActivity.imagePaths at the "Position" extra; the image is shown
 * in mainImageView, and mainLayout is sized to match it. A single horizontal RecyclerView serves
 * two purposes: filterMode decides whether a tap picks a GPUImage filter from FilterCatalog or
 * adds a sticker from stickerIds to the PhotoSortrView. SaveTask captures mainLayout as a JPEG,
 * copies it over the source frame, rebuilds GifEditorActivity's shared frame list and grid, and
 * then finishes the activity.
 */
package com.melneria.photogifeditor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melneria.photogifeditor.filters.FilterRise;
import com.melneria.photogifeditor.filters.Filter1977;
import com.melneria.photogifeditor.filters.FilterAmaro;
import com.melneria.photogifeditor.filters.FilterBrannan;
import com.melneria.photogifeditor.filters.FilterEarlybird;
import com.melneria.photogifeditor.filters.FilterHefe;
import com.melneria.photogifeditor.filters.FilterHudson;
import com.melneria.photogifeditor.filters.FilterInkwell;
import com.melneria.photogifeditor.filters.FilterLomo;
import com.melneria.photogifeditor.filters.FilterLordKelvin;
import com.melneria.photogifeditor.filters.FilterNashville;
import com.melneria.photogifeditor.filters.FilterSierra;
import com.melneria.photogifeditor.filters.FilterSutro;
import com.melneria.photogifeditor.filters.FilterToaster;
import com.melneria.photogifeditor.filters.FilterValencia;
import com.melneria.photogifeditor.filters.FilterWalden;
import com.melneria.photogifeditor.filters.FilterXproII;
import com.melneria.photogifeditor.multitouch.objects.BitmapSticker;
import com.melneria.photogifeditor.multitouch.objects.StickerLayer;
import com.melneria.photogifeditor.multitouch.photosortr.PhotoSortrView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSourceOverBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHardLightBlendFilter;

/**
 * Handles the four toolbar buttons itself through onClick; gallery taps go to the
 * RecyclerItemListener set up in onCreate.
 */
public class EditActivity extends Activity implements View.OnClickListener {

    /**
     * Starts empty in onCreate; each addition hands the whole list to photoSorter again rather
     * than just the new item.
     */
    public ArrayList<StickerLayer> stickers;
    private ImageView mainImageView;
    private RelativeLayout mainLayout;
    private int screenWidth;
    /**
     * The unfiltered, screen-fitted frame. Every filter pick renders from this bitmap, not from
     * the image currently shown, so picking a second filter replaces the first instead of stacking
     * on it.
     */
    private Bitmap sourceBitmap;
    private int screenHeight;
    private PhotoSortrView photoSorter;
    /**
     * One GPUImage is reused for every filter pick; its image is released right after each render.
     */
    private jp.co.cyberagent.android.gpuimage.GPUImage gpuImage;
    private FilterCatalog filterCatalog;
    private RecyclerView gallery;
    /**
     * Says how a gallery tap position is read: true means an index into filterCatalog.filterTypes,
     * false means an index into stickerIds. onClick sets it together with the matching adapter so
     * the two never disagree.
     */
    private boolean filterMode = true;
    /**
     * Index into GifEditorActivity.imagePaths, defaulting to 0 when the extra is absent; SaveTask
     * reads it again to choose which file to overwrite.
     */
    private int position;
    /**
     * Deleted in onDestroy. SaveTask writes through GifEditorActivity's temp file instead, so this
     * one is only ever removed here.
     */
    private File tempFile;
    private File tempDir;
    private AdView adView;
    private ActivityHelper adController;
    /**
     * In sticker mode a tap at position p decodes stickerIds[p], so the gallery must list stickers
     * in exactly this array order.
     */
    private int[] stickerIds = new int[]{
    		R.mipmap.sticker_1,
            R.mipmap.sticker_2,
            R.mipmap.sticker_3,
            R.mipmap.sticker_4,
            R.mipmap.sticker_5,
            R.mipmap.sticker_6,
            R.mipmap.sticker_7,
            R.mipmap.sticker_8,
            R.mipmap.sticker_9,
            R.mipmap.sticker_10,
            R.mipmap.sticker_11,
            R.mipmap.sticker_12,
            R.mipmap.sticker_13,
            R.mipmap.sticker_14,
            R.mipmap.sticker_15,
            R.mipmap.sticker_16,
            R.mipmap.sticker_17,
            R.mipmap.sticker_18,
            R.mipmap.sticker_19,
            R.mipmap.sticker_20,
            R.mipmap.sticker_21,
            R.mipmap.sticker_22,
            R.mipmap.sticker_23,
            R.mipmap.sticker_24,
            R.mipmap.sticker_25,
            R.mipmap.sticker_26,
            R.mipmap.sticker_27,
            R.mipmap.sticker_28,
            R.mipmap.sticker_29,
            R.mipmap.sticker_30,
            R.mipmap.sticker_31,
            R.mipmap.sticker_32,
            R.mipmap.sticker_33,
            R.mipmap.sticker_34,
            R.mipmap.sticker_35,
            R.mipmap.sticker_36,
            R.mipmap.sticker_37,
            R.mipmap.sticker_38,
            R.mipmap.sticker_39,
            R.mipmap.sticker_40,
            R.mipmap.sticker_41,
            R.mipmap.sticker_42,
            R.mipmap.sticker_43,
            R.mipmap.sticker_44,
            R.mipmap.sticker_45,
            R.mipmap.sticker_46,
            R.mipmap.sticker_47,
            R.mipmap.sticker_48,
            R.mipmap.sticker_49,
            R.mipmap.sticker_50,
            R.mipmap.sticker_51,
            R.mipmap.sticker_52,
            R.mipmap.sticker_53,
            R.mipmap.sticker_54,
            R.mipmap.sticker_55,
            R.mipmap.sticker_56,
            R.mipmap.sticker_57,
            R.mipmap.sticker_58,
            R.mipmap.sticker_59,
            R.mipmap.sticker_60,
            R.mipmap.sticker_61,
            R.mipmap.sticker_62,
            R.mipmap.sticker_63,
            R.mipmap.sticker_64,
            R.mipmap.sticker_65,
            R.mipmap.sticker_66,
            R.mipmap.sticker_67,
            R.mipmap.sticker_68,
            R.mipmap.sticker_69,
            R.mipmap.sticker_70,
            R.mipmap.sticker_71,
            R.mipmap.sticker_72,
            R.mipmap.sticker_73,
            R.mipmap.sticker_74,
            R.mipmap.sticker_75,
            R.mipmap.sticker_76,
            R.mipmap.sticker_77,
            R.mipmap.sticker_78,
            R.mipmap.sticker_79,
            R.mipmap.sticker_80,
            R.mipmap.sticker_81,
            R.mipmap.sticker_82,
            R.mipmap.sticker_83,
            R.mipmap.sticker_84,
            R.mipmap.sticker_85,
            R.mipmap.sticker_86,
            R.mipmap.sticker_87,
            R.mipmap.sticker_88,
            R.mipmap.sticker_89,
            R.mipmap.sticker_90,
            R.mipmap.sticker_91,
            R.mipmap.sticker_92,
            R.mipmap.sticker_93,
            R.mipmap.sticker_94,
            R.mipmap.sticker_95,
            R.mipmap.sticker_96};
    /**
     * Set in onCreate and cleared in onDestroy only when it still points to this activity.
     */
    private static EditActivity instance;

    /**
     * Finds the largest power of two that keeps both decoded sides at least as big as requested,
     * starting from half the source size. Example: a 4000x6000 (w x h) image with a request of
     * 1080x1920 gives half sizes 2000 and 3000; 3000/1>=1920 and 2000/1>=1080, so the value
     * doubles to 2; then 3000/2=1500<1920, so it stops at 2 and decodes to 2000x3000. If the image
     * already fits, the result stays 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes in two passes so a large photo is never loaded at full size, then scales the result
     * with BitmapScaler's FIT mode to the screen width and the screen height less 160 dp.
     */
    private Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Read only the image dimensions so the sample size can be computed
        BitmapFactory.decodeFile(path, options);
        // Uses screenWidth and screenHeight, so initScreenSize must run before this method.
        options.inSampleSize = calculateInSampleSize(options, screenWidth, screenHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        Resources r = this.getResources();
        // The dp value is converted to pixels and the float result is truncated. Example: on a
        // 1920 px tall screen at density 3, 160 dp is 480 px, so the target height is 1440.
        int height = (int) (screenHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, r.getDisplayMetrics()));
        return BitmapScaler.scaleBitmap(bitmap, screenWidth, height, BitmapScaler.ScaleType.FIT);
    }

    /**
     * Returns the most recently created activity, or null before the first onCreate and after it
     * is destroyed.
     */
    public static EditActivity getInstance() {
        return instance;
    }

    /**
     * Copies in 1 KB chunks. FileOutputStream truncates dst, so an existing frame file is fully
     * replaced rather than partly overwritten.
     */
    private void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of stream; with a non-empty buffer it never returns 0, so the > 0
        // test ends the loop exactly at end of file.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Stores the default display's size in pixels; loadBitmap uses these values for both the
     * sample size and the fit target.
     */
    private void initScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        try {
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The temp directory under external storage is created before the mount state is checked.
     * tempFile falls back to the app's internal files directory when external storage is not
     * mounted.
     */
    private void initTempFiles() {
        String path = Environment.getExternalStorageDirectory().toString();
        tempDir = new File(path + '/' + this.getString(R.string.app_name) + "/temp");
        tempDir.mkdirs();
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            tempFile = new File(path + '/' + this.getString(R.string.app_name) + "/temp/", "image_temp.jpg");
        } else {
            tempFile = new File(getFilesDir(), "image_temp.jpg");
        }
    }

    /**
     * Adds a new sticker to the scene.
     */
    void addSticker(Bitmap stickerBitmap) {
        // A BitmapSticker is built from the chosen bitmap; reloading the full list and
        // invalidating makes photoSorter redraw with the new sticker included.
        stickers.add(new BitmapSticker(stickerBitmap, getResources()));
        photoSorter.loadStickers(this, stickers);
        photoSorter.invalidate();
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides an open gallery; the next one leaves the activity.
        if (gallery.getVisibility() == View.VISIBLE) {
            gallery.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The filter and sticker buttons share one gallery, so each swaps in its own adapter and
        // mode. Save starts a background SaveTask, and text opens TextActivity.
        switch (v.getId()) {
            case R.id.btn_filter:
                filterMode = true;
                gallery.setVisibility(View.VISIBLE);
                gallery.setAdapter(new FilterAdapter(this));
                break;
            case R.id.btn_save:
                // SaveTask's constructor runs here on the UI thread, so the drawing cache is taken
                // before any background work starts.
                new SaveTask().execute();
                break;
            case R.id.btn_text:
                startActivity(new Intent(EditActivity.this, TextActivity.class));
                break;
            case R.id.btn_sticker:
                filterMode = false;
                gallery.setVisibility(View.VISIBLE);
                gallery.setAdapter(new StickerAdapter(EditActivity.this, stickerIds));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        // Must precede loadBitmap at 356, which reads the screen size.
        initScreenSize();
        initTempFiles();
        // Published before the views exist, so a caller of getInstance during onCreate may see
        // views that are still null.
        instance = this;
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adController = new ActivityHelper(this);
        mainImageView = (ImageView) findViewById(R.id.mainImageView);
        mainLayout = (RelativeLayout) findViewById(R.id.mLayout);
        gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
        filterCatalog = new FilterCatalog();
        findViewById(R.id.btn_filter).setOnClickListener(this);
        findViewById(R.id.btn_sticker).setOnClickListener(this);
        findViewById(R.id.btn_text).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        position = getIntent().getIntExtra("Position", 0);
        sourceBitmap = loadBitmap(GifEditorActivity.imagePaths.get(position));

        mainImageView.setImageBitmap(sourceBitmap);
        // Sizes mainLayout to the bitmap's exact pixel size and centers it, so the drawing cache
        // SaveTask captures has the frame's dimensions.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainLayout.setLayoutParams(p);
        stickers = new ArrayList<StickerLayer>();
        photoSorter = (PhotoSortrView) findViewById(R.id.photoSorter);

        gallery = (RecyclerView) findViewById(R.id.commonGallery);
        // The first adapter is the filter adapter, matching filterMode's initial true.
        gallery.setAdapter(new FilterAdapter(this));
        LinearLayoutManager l = new LinearLayoutManager(this);
        l.setOrientation(LinearLayoutManager.HORIZONTAL);
        gallery.setLayoutManager(l);
        gallery.addOnItemTouchListener(new RecyclerItemListener(this, new RecyclerItemListener.ItemCallback() {
            @Override
            public void onItemClick(View childView, int position) {
                // Each sticker tap decodes the full resource again, so adding the same sticker
                // twice gives two independent bitmaps.
                if (!filterMode) {
                    EditActivity.this.addSticker(BitmapFactory.decodeResource(EditActivity.this.getResources(), stickerIds[position]));
                } else {
                    // The tap position indexes filterCatalog.filterTypes, so FilterAdapter must
                    // list filters in that same order: position 0 is I_1977, 16 is CONTRAST and 20
                    // is LOOKUP_AMATORKA.
                    gpuImage.setFilter(filterCatalog.createFilter(filterCatalog.filterTypes.get(position)));
                    // Always filters sourceBitmap, so earlier picks have no effect on this one.
                    Bitmap filtered = gpuImage.getBitmapWithFilterApplied(sourceBitmap);
                    Glide.with(EditActivity.this).load(filtered).into(mainImageView);
                    // Releases the image GPUImage holds after rendering; the next pick supplies
                    // sourceBitmap again.
                    gpuImage.deleteImage();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Removes only this activity's temp file; the file SaveTask writes belongs to
        // GifEditorActivity and is left alone.
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
        if (adView != null) {
            adView.destroy();
        }
        // The check stops an older instance being destroyed late from clearing the reference to a
        // newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The D-pad center key goes to photoSorter and is consumed; every other key gets the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            photoSorter.onCenterKeyPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // adController resumes before the ad view, and both run before the superclass call.
        if (adController != null) {
            adController.resume();
        }
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    /**
     * The trailing numbers match each constant's ordinal(), so inserting a constant shifts every
     * number after it.
     */
    enum FilterType {
        CONTRAST, //0
        GRAYSCALE, //1
        SHARPEN, //2
        SEPIA, //3
        SOBEL_EDGE_DETECTION, //4
        THREE_X_THREE_CONVOLUTION, //5
        FILTER_GROUP, //6
        EMBOSS, //7
        POSTERIZE, //8
        GAMMA, //9
        BRIGHTNESS, //10
        INVERT, //11
        HUE, //12
        PIXELATION, //13
        SATURATION, //14
        EXPOSURE, //15
        HIGHLIGHT_SHADOW, //16
        MONOCHROME, //17
        OPACITY, //18
        RGB, //19
        WHITE_BALANCE, //20
        VIGNETTE, //21
        TONE_CURVE, //22
        BLEND_COLOR_BURN, //23
        BLEND_COLOR_DODGE, //24
        BLEND_DARKEN, //25
        BLEND_DIFFERENCE, //26
        BLEND_DISSOLVE, //27
        BLEND_EXCLUSION, //28
        BLEND_SOURCE_OVER, //29
        BLEND_HARD_LIGHT, //30
        BLEND_LIGHTEN, //31
        BLEND_ADD, //32
        BLEND_DIVIDE, //33
        BLEND_MULTIPLY, //34
        BLEND_OVERLAY, //35
        BLEND_SCREEN, //36
        BLEND_ALPHA, //37
        BLEND_COLOR, //38
        BLEND_HUE, //39
        BLEND_SATURATION, //40
        BLEND_LUMINOSITY, //41
        BLEND_LINEAR_BURN, //42
        BLEND_SOFT_LIGHT, //43
        BLEND_SUBTRACT, //44
        BLEND_CHROMA_KEY, //45
        BLEND_NORMAL, //46
        LOOKUP_AMATORKA, //47
        /**
         * The numbering goes on without comments: I_1977 is 48 and I_XPROII is 64.
         */
        I_1977,
        I_AMARO,
        I_BRANNAN,
        I_EARLYBIRD,
        I_HEFE,
        I_HUDSON,
        I_INKWELL,
        I_LOMO,
        I_LORDKELVIN,
        I_NASHVILLE,
        I_RISE,
        I_SIERRA,
        I_SUTRO,
        I_TOASTER,
        I_VALENCIA,
        I_WALDEN,
        I_XPROII
    }

    /**
     * Frame capture happens on the UI thread in the constructor, file work happens in
     * doInBackground, and the shared GifEditorActivity state is updated in onPostExecute on the UI
     * thread.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> {
        /**
         * Resolved once, when the task is created, from the position this activity was opened
         * with.
         */
        File sourceFile = new File(GifEditorActivity.imagePaths.get(position));
        File outputFile;
        Bitmap drawingBitmap;
        /**
         * Stays false unless compress succeeds and the copy does not throw; onPostExecute uses it
         * to decide between a toast and closing the screen.
         */
        boolean saved;

        SaveTask() {
            mainLayout.setDrawingCacheEnabled(true);
            // The cache captures mainLayout as currently drawn, including whatever filtered image
            // and stickers it contains.
            drawingBitmap = mainLayout.getDrawingCache(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The intermediate JPEG, at quality 90, goes to GifEditorActivity's temp file, not
            // this activity's tempFile. If it can't be written, nothing is copied and
            // onPostExecute keeps the screen open.
            try (FileOutputStream ostream = new FileOutputStream(GifEditorActivity.getInstance().tempFile)) {
                saved = drawingBitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!saved) {
                return null;
            }
            String state = Environment.getExternalStorageState();

            // When external storage is mounted the source frame file is overwritten in place;
            // otherwise the copy goes to the internal files directory under the same file name.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                outputFile = new File(sourceFile.getAbsolutePath());
            } else {
                outputFile = new File(getFilesDir(), sourceFile.getName());
            }
            try {
                copyFile(GifEditorActivity.getInstance().tempFile, outputFile);
            } catch (IOException e) {
                e.printStackTrace();
                saved = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The drawing cache is turned off before the saved check, so it is released whether or
            // not the save worked.
            mainLayout.setDrawingCacheEnabled(false);
            if (!saved) {
                Toast.makeText(EditActivity.this, "Frame not saved!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The frame list is rebuilt from whatever tempImagesDir contains. listFiles keeps no
            // order, so the imageN names are sorted back into frame order (shorter N first).
            GifEditorActivity.imagePaths.clear();
            for (File f :
                    GifEditorActivity.getInstance().tempImagesDir.listFiles()) {
                GifEditorActivity.imagePaths.add(f.getPath());
            }
            Collections.sort(GifEditorActivity.imagePaths, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    // Ordering by length first puts numeric names in order when they differ only
                    // in N. Example: ".../image2.jpg" is 1 character shorter than
                    // ".../image10.jpg", so it sorts first, whereas a plain string comparison
                    // would put image10 first. Names of equal length fall back to ordinary string
                    // order.
                    return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
                }
            });
            // The adapter is notified, the grid's cache dropped, the adapter set again and the
            // views invalidated, so the grid redraws the replaced frame instead of a cached copy.
            GifEditorActivity.getInstance().frameAdapter.notifyDataSetChanged();
            GifEditorActivity.getInstance().imagesGrid.destroyDrawingCache();
            GifEditorActivity.getInstance().imagesGrid.setAdapter(GifEditorActivity.getInstance().frameAdapter);
            GifEditorActivity.getInstance().imagesGrid.invalidateViews();
            // Reached only after a successful save, just before finish.
            adController.onSaved();
            finish();
        }
    }

    /**
     * Owns the list the filter gallery follows and turns a FilterType into a new GPUImage filter.
     */
    public class FilterCatalog {
        /**
         * Gallery order is insertion order: the sixteen I_ filters first, then CONTRAST, SEPIA,
         * VIGNETTE, TONE_CURVE and LOOKUP_AMATORKA, 21 entries in all.
         */
        public List<FilterType> filterTypes = new LinkedList<FilterType>();

        FilterCatalog () {
            filterTypes.add(FilterType.I_1977);
            filterTypes.add(FilterType.I_AMARO);
            filterTypes.add(FilterType.I_BRANNAN);
            filterTypes.add(FilterType.I_EARLYBIRD);
            filterTypes.add(FilterType.I_HEFE);
            filterTypes.add(FilterType.I_HUDSON);
            filterTypes.add(FilterType.I_INKWELL);
            filterTypes.add(FilterType.I_LOMO);
            filterTypes.add(FilterType.I_LORDKELVIN);
            filterTypes.add(FilterType.I_NASHVILLE);
            filterTypes.add(FilterType.I_SIERRA);
            filterTypes.add(FilterType.I_SUTRO);
            filterTypes.add(FilterType.I_TOASTER);
            filterTypes.add(FilterType.I_VALENCIA);
            filterTypes.add(FilterType.I_WALDEN);
            filterTypes.add(FilterType.I_XPROII);
            filterTypes.add(FilterType.CONTRAST);
            filterTypes.add(FilterType.SEPIA);
            filterTypes.add(FilterType.VIGNETTE);
            filterTypes.add(FilterType.TONE_CURVE);
            filterTypes.add(FilterType.LOOKUP_AMATORKA);
        }

        /**
         * Builds a new filter with fixed settings on every call, so each pick starts from the same
         * parameters. Every current FilterType has a case; the default throws only for a constant
         * that lacks one.
         */
        private GPUImageFilter createFilter(final FilterType type) {
            switch (type) {
                case CONTRAST:
                    return new GPUImageContrastFilter(2.0f);
                case GAMMA:
                    return new GPUImageGammaFilter(2.0f);
                case INVERT:
                    return new jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter();
                case PIXELATION:
                    return new GPUImagePixelationFilter();
                case HUE:
                    return new GPUImageHueFilter(90.0f);
                case BRIGHTNESS:
                    return new jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter(1.5f);
                case GRAYSCALE:
                    return new GPUImageGrayscaleFilter();
                case SEPIA:
                    return new GPUImageSepiaToneFilter();
                case SHARPEN:
                    GPUImageSharpenFilter sharpness = new GPUImageSharpenFilter();
                    sharpness.setSharpness(2.0f);
                    return sharpness;
                case SOBEL_EDGE_DETECTION:
                    return new GPUImageSobelEdgeDetectionFilter();
                case THREE_X_THREE_CONVOLUTION: {
                  jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter convolution = new jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter();
                  // The kernel's weights sum to zero, so areas of even color come out black and
                  // only horizontal changes in brightness remain.
                  convolution.setConvolutionKernel(new float[]{
                    -1.0f, 0.0f, 1.0f,
                    -2.0f, 0.0f, 2.0f,
                    -1.0f, 0.0f, 1.0f
                  });
                  return convolution;
                }
                case EMBOSS:
                    return new GPUImageEmbossFilter();
                case POSTERIZE:
                    return new GPUImagePosterizeFilter();
                case FILTER_GROUP:
                    // GPUImageFilterGroup runs its filters in list order: contrast first, then
                    // directional edge detection, then grayscale.
                    List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
                    filters.add(new GPUImageContrastFilter());
                    filters.add(new GPUImageDirectionalSobelEdgeDetectionFilter());
                    filters.add(new GPUImageGrayscaleFilter());
                    return new GPUImageFilterGroup(filters);
                case SATURATION:
                    // These arguments are GPUImage's neutral settings (saturation 1, exposure 0,
                    // shadows 0 with highlights 1, opacity 1, RGB gains 1, 5000 K with no tint),
                    // so each of these filters leaves the image visually unchanged.
                    return new GPUImageSaturationFilter(1.0f);
                case EXPOSURE:
                    return new GPUImageExposureFilter(0.0f);
                case HIGHLIGHT_SHADOW:
                    return new GPUImageHighlightShadowFilter(0.0f, 1.0f);
                case MONOCHROME:
                    return new GPUImageMonochromeFilter(
                            1.0f,
                            new float[]{0.6f, 0.45f, 0.3f, 1.0f}
                    );
                case OPACITY:
                    return new GPUImageOpacityFilter(1.0f);
                case RGB:
                    return new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
                case WHITE_BALANCE:
                    return new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
                case VIGNETTE:
                    PointF centerPoint = new PointF();
                    centerPoint.x = 0.5f;
                    centerPoint.y = 0.5f;
                    // The vignette is centered at the middle in normalized coordinates (0.5, 0.5),
                    // uses black, and fades from distance 0.3 to 0.75.
                    return new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
                case TONE_CURVE:
                    GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
                    // The curve is read from a raw resource stream each time this filter is
                    // created.
                    toneCurveFilter.setFromCurveFileInputStream(EditActivity.this.getResources().openRawResource(R.raw.tone_cuver_sample));
                    return toneCurveFilter;
                case BLEND_DIFFERENCE:
                    return createBlendFilter(GPUImageDifferenceBlendFilter.class);
                case BLEND_SOURCE_OVER:
                    return createBlendFilter(GPUImageSourceOverBlendFilter.class);
                case BLEND_COLOR_BURN:
                    return createBlendFilter(jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBurnBlendFilter.class);
                case BLEND_COLOR_DODGE:
                    return createBlendFilter(jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter.class);
                case BLEND_DARKEN:
                    return createBlendFilter(GPUImageDarkenBlendFilter.class);
                case BLEND_DISSOLVE:
                    return createBlendFilter(GPUImageDissolveBlendFilter.class);
                case BLEND_EXCLUSION:
                    return createBlendFilter(GPUImageExclusionBlendFilter.class);
                case BLEND_HARD_LIGHT:
                    return createBlendFilter(GPUImageHardLightBlendFilter.class);
                case BLEND_LIGHTEN:
                    return createBlendFilter(GPUImageLightenBlendFilter.class);
                case BLEND_ADD:
                    return createBlendFilter(jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter.class);
                case BLEND_DIVIDE:
                    return createBlendFilter(GPUImageDivideBlendFilter.class);
                case BLEND_MULTIPLY:
                    return createBlendFilter(GPUImageMultiplyBlendFilter.class);
                case BLEND_OVERLAY:
                    return createBlendFilter(GPUImageOverlayBlendFilter.class);
                case BLEND_SCREEN:
                    return createBlendFilter(GPUImageScreenBlendFilter.class);
                case BLEND_ALPHA:
                    return createBlendFilter(jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter.class);
                case BLEND_COLOR:
                    return createBlendFilter(jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter.class);
                case BLEND_HUE:
                    return createBlendFilter(GPUImageHueBlendFilter.class);
                case BLEND_SATURATION:
                    return createBlendFilter(GPUImageSaturationBlendFilter.class);
                case BLEND_LUMINOSITY:
                    return createBlendFilter(GPUImageLuminosityBlendFilter.class);
                case BLEND_LINEAR_BURN:
                    return createBlendFilter(GPUImageLinearBurnBlendFilter.class);
                case BLEND_SOFT_LIGHT:
                    return createBlendFilter(GPUImageSoftLightBlendFilter.class);
                case BLEND_SUBTRACT:
                    return createBlendFilter(GPUImageSubtractBlendFilter.class);
                case BLEND_CHROMA_KEY:
                    return createBlendFilter(jp.co.cyberagent.android.gpuimage.filter.GPUImageChromaKeyBlendFilter.class);
                case BLEND_NORMAL:
                    return createBlendFilter(GPUImageNormalBlendFilter.class);
                case LOOKUP_AMATORKA:
                    GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
                    // The lookup table bitmap is decoded again on every pick rather than cached.
                    Bitmap bitmap = BitmapFactory.decodeResource(EditActivity.this.getResources(), R.drawable.lookup_amatorka);
                    lookupFilter.setBitmap(bitmap);
                    return lookupFilter;
            case I_1977:
              // Each I_ filter gets the base context, which it uses to load its own resources.
              return new Filter1977(getBaseContext());
            case I_AMARO:
              return new FilterAmaro(getBaseContext());
            case I_BRANNAN:
              return new FilterBrannan(getBaseContext());
            case I_EARLYBIRD:
              return new FilterEarlybird(getBaseContext());
            case I_HEFE:
              return new FilterHefe(getBaseContext());
            case I_HUDSON:
              return new FilterHudson(getBaseContext());
            case I_INKWELL:
              return new FilterInkwell(getBaseContext());
            case I_LOMO:
              return new FilterLomo(getBaseContext());
            case I_LORDKELVIN:
              return new FilterLordKelvin(getBaseContext());
            case I_RISE:
              return new FilterRise(getBaseContext());
            case I_NASHVILLE:
              return new FilterNashville(getBaseContext());
            case I_SIERRA:
              return new FilterSierra(getBaseContext());
            case I_SUTRO:
              return new FilterSutro(getBaseContext());
            case I_TOASTER:
              return new FilterToaster(getBaseContext());
            case I_VALENCIA:
              return new FilterValencia(getBaseContext());
            case I_WALDEN:
              return new FilterWalden(getBaseContext());
            case I_XPROII:
              return new FilterXproII(getBaseContext());
                default:
                    throw new IllegalStateException("No filter of that type!");
            }

        }

        /**
         * Builds the filter by reflection, so filterClass needs an accessible no-argument
         * constructor. The launcher icon becomes the second input image. On any failure the stack
         * trace is printed and null is returned, and that null goes straight to
         * gpuImage.setFilter.
         */
        private GPUImageFilter createBlendFilter(Class<? extends GPUImageTwoInputFilter> filterClass) {
            GPUImageTwoInputFilter filter = null;
            try {
                filter = filterClass.newInstance();
                filter.setBitmap(BitmapFactory.decodeResource(EditActivity.this.getResources(), R.mipmap.ic_launcher));
            } catch (Exception e) {
                e.printStackTrace();
                filter = null;
            }
            return filter;
        }
    }
}
