/*
 * Turns a set of picked image files into an animated GIF. It copies each image, downsampled, into
 * a temp folder, then decodes preview frames and plays them in an ImageView at a chosen rate.
 * GifEncoder builds the GIF on a background thread. LoadImagesTask fills the shared path and frame
 * lists before the grid and preview use them, and playback, the size panel and saving all read
 * those lists afterwards. Radio groups and a seek bar set the size mode, quality and frame rate,
 * which decide which list is played and how frames are sized when encoded. Saving goes through a
 * quality dialog and SaveGifTask, which opens the share screen and finishes the activity, after
 * which onDestroy deletes the temp copies and empties the lists.
 */
package com.melneria.photogifeditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melneria.photogifeditor.util.BitmapLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Both listeners point back here: toolbar buttons go to onClick, and both the size radio group and
 * the save dialog's quality radio group go to onCheckedChanged, which tells them apart by group
 * id.
 */
public class GifEditorActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
    /**
     * Resumed in onResume and asked to show an ad after a successful save.
     */
    private ActivityHelper adController;
    private AdView adView;

    /**
     * Selected size mode: 0 auto (fixed 480 by 320 in encodeGif), 1 manual (width and height
     * fields), 2 first-frame (thumbnails cropped to the first frame's size). It is static, so it
     * keeps its value across instances until onCheckedChanged sets it.
     */
    static int sizeMode;

    /**
     * tempImagesDir holds the downsampled JPEG copies written by LoadImagesTask; tempFile is the
     * single path picked by initTempFile and deleted in clearTempData.
     */
    File tempImagesDir,tempFile;
    private ImageView previewImage;
    /**
     * originalFrames and frames hold the same Bitmap objects, added together in one loop.
     * thumbnails are center-cropped to the first frame's size, and resizedFrames is rebuilt by
     * applyCustomSize. LoadImagesTask's constructor replaces the first three with new lists.
     */
    public ArrayList<Bitmap> frames=null, originalFrames=null, thumbnails=null, resizedFrames =null;

    /**
     * Paths of the temp copies in input order, minus any image that failed. It is static, and
     * SaveGifTask reads it to decide whether anything was selected.
     */
    protected static ArrayList<String> imagePaths=null;
    /**
     * Raw paths from the intent extra "all_path", handed to LoadImagesTask in onCreate.
     */
    String[] selectedPaths;
    GridView imagesGrid;
    private TextView speedText;

    /**
     * showingPreview tells whether the preview layout or the grid is visible; stopped tells
     * whether the play button is in its play state.
     */
    private boolean showingPreview = true, stopped = true;
    /**
     * Counts every input image, failed ones included, to name the temp copies image1.jpg,
     * image2.jpg and so on.
     */
    private int imageCounter = 0;
    /**
     * Filled once in onCreate and used as decode bounds in loadScaledFrame.
     */
    private int screenWidth, screenHeight, densityDpi;

    private EditText heightInput, widthInput;
    /**
     * Created by playFrames, so it is null until the first play.
     */
    private Handler handler;
    /**
     * Encoder quality picked in the save dialog: 1, 20 or 30, or 0 if no button was picked.
     */
    static int quality =0;
    /**
     * Relative to the external storage root; set when Save is pressed in the dialog.
     */
    private String gifPath;
    /**
     * Frames per second, half the seek bar progress; 0 means the preview does not animate and
     * saving is refused.
     */
    protected float frameRate;
    private static GifEditorActivity activeInstance;
    FrameAdapter frameAdapter;
    /**
     * Stays 1 until applyCustomSize accepts a manual size, then becomes 0; btn_save refuses manual
     * mode while it is 1.
     */
    static int sizeNotSet=1;


    /**
     * Picks a power-of-two sample size from bounds already read into options. It doubles while
     * half the source, divided by the current size, still reaches both required sizes. For a 4000
     * by 3000 image with 1000 by 700 required, the halves are 2000 and 1500. Sizes 1 and 2 pass,
     * and at 4 the height 375 falls short of 700, so 4 is returned and the decode is 1000 by 750.
     * The result is 1 when neither side exceeds its target.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int requiredWidth, int requiredHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > requiredHeight || width > requiredWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= requiredHeight
                    && (halfWidth / inSampleSize) >= requiredWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes twice: first for size only, then with a sample size fitted to the screen. It then
     * hands the bitmap to BitmapScaler with the screen width and the FIT type. Both callers keep
     * only the config of the result.
     */
    private Bitmap loadScaledFrame(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateSampleSize(options, screenWidth, screenHeight);
        options.inJustDecodeBounds = false;
        Bitmap sourceBitmap = BitmapFactory.decodeFile(path, options);

        Resources r = getResources();

        // Converts 150 dp to pixels for this display's density; at density 2.0 that is 300 px.
        float px150 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                150, r.getDisplayMetrics());
        int previewHeight = (int) (screenHeight - px150);
        int previewWidth=screenWidth;
        return BitmapScaler.scaleBitmap(sourceBitmap, previewWidth, previewWidth, BitmapScaler.ScaleType.FIT );
    }

    /**
     * Returns the instance published in onCreate, or null once clearTempData has run for it.
     */
    public static GifEditorActivity getInstance() {
        return activeInstance;
    }

    /**
     * Reads the default display's size in pixels and its density; onCreate calls it before any
     * decode needs screenWidth and screenHeight.
     */
    private void readScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        densityDpi = metrics.densityDpi;
        try {
            screenWidth= metrics.widthPixels;
            screenHeight=metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the app's temp folder under the external storage root. It puts img_temp.jpg there
     * when storage is mounted, and otherwise in the app's internal files folder.
     */
    private void initTempFile() {
        String rootPath = Environment.getExternalStorageDirectory().toString();
        File dir = new File(rootPath + "/"+getString(R.string.app_name)+"/temp");
        dir.mkdirs();
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            tempFile = new File(rootPath + "/"+getString(R.string.app_name)+"/temp/", "img_temp.jpg");
        } else {
            // Fall back to internal storage
            tempFile = new File(getFilesDir(), "img_temp.jpg");
        }
    }

    /**
     * Undoes what loading built: deletes each file in tempImagesDir and tempFile, empties the
     * shared lists and drops the selection. onDestroy calls it after stopping playback, so the
     * frame Runnable no longer reads the lists being cleared.
     */
    private void clearTempData(){
        if (tempImagesDir.isDirectory()) {
            String[] children = tempImagesDir.list();
            // Only the direct children are deleted; the folder itself stays.
            for (int i = 0; i < children.length; i++) {
                new File(tempImagesDir, children[i]).delete();
            }
        }
        imagesGrid.destroyDrawingCache();
        if (tempFile.exists())
            tempFile.delete();

        if(imagePaths!=null)
            imagePaths.clear();
        if(frames !=null)
            frames.clear();
        if(originalFrames !=null)
            originalFrames.clear();
        if(thumbnails !=null)
            thumbnails.clear();
        if(resizedFrames !=null)
            resizedFrames.clear();

        if(selectedPaths!=null)
            selectedPaths=null;

        // Cleared only if it still points here, so a newer instance that already set itself in
        // onCreate keeps its reference.
        if(activeInstance==this)
            activeInstance=null;
    }

    /**
     * Rebuilds originalFrames, frames and thumbnails from the current imagePaths, with the same
     * steps as LoadImagesTask.onPostExecute, and shows the first frame. The lists are cleared
     * first so the reload does not append to the old frames.
     */
    private void loadFrames() {
        Log.i("tag",""+originalFrames.size());
        originalFrames.clear();
        frames.clear();
        thumbnails.clear();

        Log.i("tag",""+originalFrames.size());
        for (String p:imagePaths) {
            Bitmap scaledBitmap = loadScaledFrame(p);
            // Only the config of the screen-sized decode is used; the bitmap stored is the one
            // BitmapLoader.load returns for 480 and 320 with that config.
            Bitmap.Config config = scaledBitmap.getConfig();
            scaledBitmap = BitmapLoader.load(this, Uri.parse(p), 480, 320, config);
            originalFrames.add(scaledBitmap);
            // The same object goes into both lists, so changing one frame's pixels shows in both.
            frames.add(scaledBitmap);
        }
        // Thumbnails take the first frame's size. extractThumbnail scales and center-crops each
        // frame to width by height, so with a 480 by 320 first frame every thumbnail is 480 by
        // 320.
        if (!frames.isEmpty() && frames.get(0) != null) {
            int height = frames.get(0).getHeight();
            int width = frames.get(0).getWidth();
            for (Bitmap loadedBitmap : frames) {
                Bitmap resizedBitmap = ThumbnailUtils.extractThumbnail(loadedBitmap, width, height);
                thumbnails.add(resizedBitmap);
            }
            previewImage.setImageBitmap(frames.get(0));
        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Metrics and temp paths come first, and listeners are attached before
        // the auto button is checked. LoadImagesTask is constructed last; that replaces the shared
        // lists and sets tempImagesDir before its background work starts.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gif_editor);
        readScreenMetrics();
        initTempFile();

        // Published for getInstance and released again in clearTempData.
        activeInstance=this;
        adController=new ActivityHelper(this);
        adView= (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        findViewById(R.id.btn_play).setOnClickListener(this);
        findViewById(R.id.adjust_frame).setOnClickListener(this);
        findViewById(R.id.adjust_speed).setOnClickListener(this);
        findViewById(R.id.adjust_size).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.setSize).setOnClickListener(this);

        selectedPaths=getIntent().getStringArrayExtra("all_path");
        imagesGrid = (GridView)findViewById(R.id.imagesList);
        // Grid taps open EditActivity with the tapped index as "Position".
        imagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GifEditorActivity.this, EditActivity.class);
                intent.putExtra("Position", position);
                startActivity(intent);
            }
        });
        speedText = (TextView)findViewById(R.id.textViewSpeed);
        heightInput = (EditText)findViewById(R.id.setHeight);
        widthInput = (EditText)findViewById(R.id.setWidth);

        final RadioGroup rg_size_option=(RadioGroup)findViewById(R.id.size_option);
        rg_size_option.setOnCheckedChangeListener(this);
        ((RadioButton)findViewById(R.id.rb_auto)).setChecked(true);

        previewImage = (ImageView) findViewById(R.id.imageViewGif);

        SeekBar s=(SeekBar)findViewById(R.id.seekBarSpeed);
        s.setOnSeekBarChangeListener(speedListener);
        // The first rate comes from the seek bar's starting progress: progress 10 gives 5.0 frames
        // per second, shown as "200.0 ms".
        frameRate=progressToRate(s.getProgress());
        try{
            if(frameRate!=0){
                String text = String.valueOf(1000 / frameRate);
                text += " ms";
                speedText.setText(text);
            }
            else
                speedText.setText("Stop");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on AsyncTask's default serial executor, while the save task uses the thread pool.
        new LoadImagesTask(this).execute(selectedPaths);
    }

    /**
     * Updates frameRate live. A running playback Runnable reads it at each tick, so the delay
     * changes without restarting. Progress 0 gives rate 0, shown as Stop, which ends the
     * Runnable's reposting.
     */
    SeekBar.OnSeekBarChangeListener speedListener= new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            frameRate=progressToRate(i);
            try {
                if(frameRate!=0){
                    String text = String.valueOf(1000 / frameRate);
                    text += " ms";
                    speedText.setText(text);
                }
                else
                    speedText.setText("Stop");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public float progressToRate(int progress){
        // Linear map at 0.5 frames per second per step: progress 4 gives 2.0, that is 500 ms per
        // frame.
        return progress*0.5f;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume resumes both the helper and the AdView, while onPause pauses only the AdView.
        if (adController!=null)
            adController.resume();
        if (adView != null) {
            adView.resume();
        }
    }


    @Override
    protected void onDestroy() {
        // Playback stops before clearing, so the posted Runnable cannot index into emptied lists.
        stopPlayback();
        clearTempData();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

    }

    /**
     * Inner task tied to this activity. Its constructor runs on the calling thread, resetting the
     * shared lists and creating the TempImages folder. doInBackground writes downsampled copies
     * and collects their paths, and onPostExecute decodes frames on the UI thread and binds the
     * grid.
     */
    public class LoadImagesTask extends AsyncTask {
        private final WeakReference<GifEditorActivity> activityRef;

        String imageFileName, rootPath , state;


        public LoadImagesTask(GifEditorActivity activity) {
            activityRef = new WeakReference<>(activity);
            imagePaths = new ArrayList<String>();
            frames = new ArrayList<Bitmap>();
            thumbnails = new ArrayList<Bitmap>();
            originalFrames = new ArrayList<Bitmap>();
            rootPath = Environment.getExternalStorageDirectory()
                    .toString();
            state = Environment.getExternalStorageState();
            // Copies go under the external storage root, in a folder named after the app, beside
            // the temp folder from initTempFile.
            tempImagesDir=new File(rootPath + "/"+getString(R.string.app_name)+"/TempImages");
            tempImagesDir.mkdirs();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The raw AsyncTask delivers the String[] given to execute as Object[], so the cast
            // holds.
            for(String imagePath: (String[])params) {
                imageCounter++;
                // Named from imageCounter in input order; a failed image still uses up its number.
                imageFileName = "image" + imageCounter + ".jpg";
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                int desiredSize = 1000;
                int originalWidth = options.outWidth;
                int originalHeight = options.outHeight;
                int inSampleSize = 1;
                // Halves until both sides fit within 1000. A 4000 by 3000 image goes to 2000 by
                // 1500 (size 2), then 1000 by 750 (size 4), and 4 is used. Unlike
                // calculateSampleSize, this shrinks until the image fits rather than while it
                // stays above the target.
                while (originalWidth > desiredSize || originalHeight > desiredSize) {
                    originalWidth /= 2;
                    originalHeight /= 2;
                    inSampleSize *= 2;
                }

                // Fresh options, so inJustDecodeBounds is off and this decode returns pixels.
                options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;
                Bitmap bm = BitmapFactory.decodeFile(imagePath, options);

                File file = new File(tempImagesDir, imageFileName);

                try (FileOutputStream fOutputStream = new FileOutputStream(file)) {
                    // Re-encoded as JPEG at quality 100; the decoded bitmap is recycled next,
                    // since only the file is kept.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
                    fOutputStream.flush();
                    bm.recycle();
                    // Added only after a successful write. An image that fails to decode or save
                    // ends up with no entry in imagePaths and no file in tempImagesDir, so later
                    // lists skip it.
                    imagePaths.add(file.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                }
            }
            return imagePaths;
        }


        @Override
        protected void onPostExecute(Object arrayList) {
            super.onPostExecute(arrayList);

            for (String p:imagePaths) {
                Bitmap scaledBitmap = loadScaledFrame(p);
                Bitmap.Config config = scaledBitmap.getConfig();
                scaledBitmap = BitmapLoader.load(activityRef.get(), Uri.parse(p), 480, 320, config);
                originalFrames.add(scaledBitmap);
                frames.add(scaledBitmap);
            }
            if (!frames.isEmpty() && frames.get(0) != null) {
                int height = frames.get(0).getHeight();
                int width = frames.get(0).getWidth();
                for (Bitmap loadedBitmap : frames) {
                    Bitmap resizedBitmap = ThumbnailUtils.extractThumbnail(loadedBitmap, width, height);
                    thumbnails.add(resizedBitmap);
                }
                previewImage.setImageBitmap(frames.get(0));
            }
            frameAdapter = new FrameAdapter(GifEditorActivity.this, imagePaths);
            imagesGrid.invalidateViews();
            imagesGrid.setAdapter(frameAdapter);
        }
    }

    /**
     * Checks the width and height fields and scales every frame to that size into a new
     * resizedFrames list. It sets sizeNotSet to 0 on success and to 1 on either refusal. The size
     * is refused only when both values are under 100. resizedFrames is replaced before the check,
     * so a refusal leaves it empty.
     */
    private void applyCustomSize(){
        resizedFrames = new ArrayList<Bitmap>();
        if(heightInput.getText().toString().isEmpty()||widthInput.getText().toString().isEmpty()){
            Toast.makeText(GifEditorActivity.this, "Set size of GIF!", Toast.LENGTH_SHORT).show();
            sizeNotSet=1;
        }
        else{
            for (int a = 0 ; a <= frames.size() - 1 ; a++) {
                int scaledWidth = Integer.parseInt(widthInput.getText().toString());
                int scaledHeight = Integer.parseInt(heightInput.getText().toString());
                if(scaledWidth<100&&scaledHeight<100)
                {
                    Toast.makeText(GifEditorActivity.this, "Height and Width can't be less than 100", Toast.LENGTH_SHORT).show();
                    sizeNotSet=1;
                    return;
                }
                else{
                    // Filter false means nearest-neighbour sampling, without smoothing.
                    Bitmap resizedBitmap=Bitmap.createScaledBitmap(frames.get(a), scaledWidth, scaledHeight, false);
                    resizedFrames.add(resizedBitmap);
                }
            }
            Toast.makeText(GifEditorActivity.this, "Size Changed!", Toast.LENGTH_SHORT).show();
            sizeNotSet=0;
        }
    }

    /**
     * Opens the quality dialog, whose radio group reports to onCheckedChanged to set quality. Save
     * creates /GifMaker under the external storage root if needed, then starts SaveGifTask with a
     * relative path.
     */
    private void showSaveDialog() {
        final Dialog qualityDialog = new Dialog(GifEditorActivity.this);
        qualityDialog.setCanceledOnTouchOutside(false);
        qualityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        qualityDialog.setContentView(R.layout.save_dialog);
        final RadioGroup radioGroup = (RadioGroup) qualityDialog.findViewById(R.id.qualityLayout);
        radioGroup.setOnCheckedChangeListener(this);
        Button saveBtn = (Button) qualityDialog.findViewById(R.id.saveAsButton);
        Button cancelBtn = (Button) qualityDialog.findViewById(R.id.cancelButton);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qualityDialog.dismiss();
                String rootPath = Environment.getExternalStorageDirectory().toString();
                File dir = new File(rootPath + "/GifMaker");
                boolean isDirCreated=false;
                if(!dir.exists()){
                    isDirCreated= dir.mkdir();
                }
                else
                    isDirCreated=true;

                if(isDirCreated){
                    // Relative to the storage root: /GifMaker/gm_ followed by the current
                    // millisecond count and .gif; saveGif adds the root in front.
                    gifPath="/GifMaker/gm_"+System.currentTimeMillis()+".gif";
                    SaveGifTask task=new SaveGifTask(GifEditorActivity.this);
                    // THREAD_POOL_EXECUTOR runs the task outside AsyncTask's default serial queue.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{gifPath});
                }
                else
                    Toast.makeText(GifEditorActivity.this, "Nothing to save!", Toast.LENGTH_SHORT).show();
            }
        });
        qualityDialog.show();
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qualityDialog.dismiss();
            }
        });
    }

    /**
     * Resets the play flag and button, then drops every pending Runnable from handler. handler is
     * null until playFrames first runs, and the catch covers calls made before that, such as from
     * onCheckedChanged during onCreate.
     */
    public void stopPlayback(){
        stopped=true;
        try {
            findViewById(R.id.btn_play).setBackgroundResource(R.drawable.btn_play);
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the absolute GIF path to ShareActivity under "STRING_I_NEED".
     */
    public void openShareScreen(String path){
        Intent intent=new Intent(this,ShareActivity.class);
        intent.putExtra("STRING_I_NEED", path);
        startActivity(intent);
    }

    /**
     * Shows the given bitmaps in turn in previewImage: a Runnable posted on a new Handler reposts
     * itself every 1000 / frameRate ms. With frameRate 0 the toast appears and the Runnable still
     * runs once, showing the first image and then clearing its handler.
     */
    public void playFrames(final ArrayList<Bitmap> bitmaps) {
        if (frames !=null&&!frames.isEmpty()) {
            if (frameRate == 0) {
                Toast.makeText(GifEditorActivity.this, "Set frame rate first!", Toast.LENGTH_SHORT).show();
            }
            // Each call makes a new Handler and replaces the field, so stopPlayback clears only
            // the latest one's callbacks.
            handler = new Handler();
            Runnable r = new Runnable() {
                int index = 0;

                public void run() {
                    previewImage.setImageBitmap(bitmaps.get(index));
                    index++;

                    if (index >= frames.size()) {
                        index = 0;
                    }

                    try {
                        if (frameRate != 0) {
                            // Delay in ms from the current rate: rate 2.0 gives 500 ms and rate 10
                            // gives 100 ms.
                            handler.postDelayed(this, (long) (1000 / frameRate));
                        } else {
                            handler.removeCallbacksAndMessages(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            handler.post(r);
        } else {
            Toast.makeText(GifEditorActivity.this, "Select images first!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null when the rate is 0 or, in manual mode, the size is empty or too small. Runs on
     * SaveGifTask's pool thread, so its messages go through toastOnUiThread.
     */
    public byte[] encodeGif(Context context){
        // bt stays null unless the encoder finishes, so every early exit returns null.
        byte[] bt = null;
        if (frameRate != 0 ) {
            ArrayList<Bitmap> frames = GifEditorActivity.this.frames;
            // The whole GIF is built in memory in bos and returned as one array for saveGif to
            // write.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GifEncoder encoder = new GifEncoder(frameRate);
            encoder.setRepeat(0);
            encoder.setQuality(quality);
            encoder.start(bos);
            // Case 0 fixes the size at 480 by 320, case 1 scales each frame to the entered size,
            // and case 2 sets no size before adding frames.
            switch (sizeMode) {
                case 0:
                    encoder.setSize(480, 320);
                    for (Bitmap b : frames) {
                        encoder.addFrame(b);
                    }
                    break;
                case 1:
                    // The manual fields are checked again here, and frames are scaled from frames
                    // directly rather than taken from resizedFrames.
                    if (heightInput.getText().toString().isEmpty() || widthInput.getText().toString().isEmpty()) {
                        toastOnUiThread(context, "Set size of GIF!");
                        return null;
                    } else {
                        int scaledWidth = Integer.parseInt(widthInput.getText().toString());
                        int scaledHeight = Integer.parseInt(heightInput.getText().toString());
                        if (scaledWidth < 100 && scaledHeight < 100) {
                            toastOnUiThread(context, "Height and Width can't be less than 100");
                            return null;
                        } else {
                            encoder.setSize(scaledWidth, scaledHeight);
                            for (Bitmap b : frames) {
                                // Nearest-neighbour scaling, as in applyCustomSize.
                                Bitmap scaledImage = Bitmap.createScaledBitmap(b, scaledWidth, scaledHeight, false);
                                encoder.addFrame(scaledImage);
                            }
                        }
                    }
                    break;
                case 2:
                    for (Bitmap b : frames) {
                        encoder.addFrame(b);
                    }
                    break;
            }
            encoder.finish();
            bt = bos.toByteArray();
        } else {
            toastOnUiThread(context, "Set frame rate first!");
        }
        return bt;

    }

    /**
     * Posts the toast to the UI thread, since encodeGif and saveGif call it from the pool thread.
     */
    private void toastOnUiThread(final Context context, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Static task that reaches the activity only through a WeakReference. onPreExecute shows a
     * progress dialog, and doInBackground calls saveGif on the pool thread. onPostExecute then
     * hands the result to showSavedResult on the UI thread.
     */
    private static class SaveGifTask extends AsyncTask {
        /**
         * Storage root set by saveGif and reused in showSavedResult to build the absolute path.
         */
        String basePath;
        ProgressDialog progressDialog;
        private final WeakReference<GifEditorActivity> activityRef;

        SaveGifTask(GifEditorActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef.get() != null) {
                progressDialog = new ProgressDialog(activityRef.get());
                progressDialog.setMessage("Please Wait...");
                progressDialog.setCanceledOnTouchOutside(false);
                if(!progressDialog.isShowing()) progressDialog.show();
            }
        }

        /**
         * Writes the bytes from encodeGif to the root plus the relative path. When encodeGif
         * returns null, write throws NullPointerException. The catch then deletes the file just
         * opened and returns null, as for any write failure.
         */
        protected String saveGif(String ...path) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // Reads the static imagePaths, so an empty load shows a toast instead of writing
            // anything.
            if(!imagePaths.isEmpty()){
                basePath = Environment.getExternalStorageDirectory().toString();
                try (FileOutputStream fileOutputStream = new FileOutputStream(basePath+path[0])) {
                    fileOutputStream.write(activityRef.get().encodeGif(activityRef.get()));
                } catch (Exception e) {
                    e.printStackTrace();
                    new File(basePath+path[0]).delete();
                    return null;
                }
            } else{
                activityRef.get().toastOnUiThread(activityRef.get()," no images are selected");
                return null;
            }
            // Returns the relative path, or null when no GIF was written. showSavedResult adds
            // basePath back.
            return path[0];
        }
        /**
         * On null, dismisses the dialog and reports failure. On success, it opens the share screen
         * with the absolute path, shows an ad and finishes, which leads to onDestroy deleting the
         * temp copies.
         */
        protected void showSavedResult(String path) {
            super.onPostExecute(path);
            if (path == null) {
                progressDialog.dismiss();
                Toast.makeText(activityRef.get(), "GIF not saved!", Toast.LENGTH_SHORT).show();
                return;
            }
            activityRef.get().openShareScreen(basePath+path);
            if(progressDialog.isShowing()) progressDialog.dismiss();
            Toast.makeText(activityRef.get(),"Saved Successfully.",Toast.LENGTH_SHORT).show();
            activityRef.get().adController.showAd();
            // finish comes last because each step above still reaches the activity through
            // activityRef.
            activityRef.get().finish();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveGif((String[])params);
        }

        @Override
        protected void onPostExecute(Object path) {
            showSavedResult((String) path);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the speed panel first, then the size panel, and leaves only when neither is
        // showing.
        if(findViewById(R.id.speedLayout).getVisibility()==View.VISIBLE)
            findViewById(R.id.speedLayout).setVisibility(View.GONE);
        else if(findViewById(R.id.panel_size).getVisibility()==View.VISIBLE)
            findViewById(R.id.panel_size).setVisibility(View.GONE);
        else
            super.onBackPressed();


    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Serves both groups. qualityLayout from the save dialog maps its buttons to quality 1, 20
        // or 30 for GifEncoder.setQuality. size_option sets sizeMode and stops playback, since the
        // list played depends on the mode; only manual mode shows sizeLayout2 with the width and
        // height fields.
        switch(group.getId()) {
            case R.id.qualityLayout:
                switch (checkedId) {
                    case R.id.rb1:
                        quality=1;
                        break;
                    case R.id.rb2:
                        quality=20;
                        break;
                    case R.id.rb3:
                        quality=30;
                        break;
                }
                break;
            case R.id.size_option:
                switch (checkedId) {
                    case R.id.rb_auto:
                        sizeMode=0;
                        stopPlayback();
                        findViewById(R.id.sizeLayout2).setVisibility(View.INVISIBLE);
                        break;
                    case R.id.rb_manual:
                        sizeMode=1;
                        stopPlayback();
                        findViewById(R.id.sizeLayout2).setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_base_first_frame:
                        sizeMode=2;
                        stopPlayback();
                        findViewById(R.id.sizeLayout2).setVisibility(View.INVISIBLE);
                        break;

                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adjust_frame :
                // The grid replaces the preview, which stops playing.
                if(showingPreview){
                    imagesGrid.setVisibility(View.VISIBLE);
                    stopPlayback();
                    findViewById(R.id.imageGifViewLayout).setVisibility(View.GONE);
                    showingPreview=false;
                }
                else{
                    // Reloads the frames from imagePaths before the preview comes back.
                    loadFrames();
                    showingPreview=true;
                    findViewById(R.id.imageGifViewLayout).setVisibility(View.VISIBLE);
                    imagesGrid.setVisibility(View.GONE);
                }
                break;
            case R.id.adjust_speed :
                findViewById(R.id.speedLayout).setVisibility(View.VISIBLE);
                break;
            case R.id.adjust_size :
                findViewById(R.id.panel_size).setVisibility(View.VISIBLE);
                break;
            case R.id.btn_save :
                // Save checks run in order: rate set, manual size accepted, frames present; only
                // then does the quality dialog open.
                stopPlayback();
                if (frameRate==0) {
                    Toast.makeText(GifEditorActivity.this, "Set frame rate first!", Toast.LENGTH_SHORT).show();
                }
                else if (sizeMode==1&&sizeNotSet==1){
                    Toast.makeText(GifEditorActivity.this, "Set size of GIF!", Toast.LENGTH_SHORT).show();
                }else if(frames ==null||frames.isEmpty())
                    Toast.makeText(GifEditorActivity.this, "Nothing to save!", Toast.LENGTH_SHORT).show();
                else{
                    showSaveDialog();
                }
                break;
            case R.id.setSize :
                try {
                    // frames is null only before LoadImagesTask's constructor has run.
                    if (frames == null) {
                        Toast.makeText(GifEditorActivity.this, "No Image Found!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                applyCustomSize();
                break;
            case R.id.btn_play :
                // The flag flips before the list for the current size mode is chosen.
                if(stopped){
                    stopped=false;
                    findViewById(R.id.btn_play).setBackgroundResource(R.drawable.btn_pause);
                    // Each mode plays its own list: auto plays the originals, first-frame the
                    // cropped thumbnails, and manual a freshly resized copy, played only when
                    // applyCustomSize accepts the fields.
                    if(sizeMode==0){
                        playFrames(originalFrames);
                    }
                    else if(sizeMode==2){
                        playFrames(thumbnails);
                    }
                    else if(sizeMode==1){
                        applyCustomSize();
                        if(sizeNotSet==0){
                            playFrames(resizedFrames);
                        }
                    }
                }
                else {
                    // A second press pauses: pending frames are dropped and the play icon returns.
                    stopPlayback();
                    stopped=true;
                    findViewById(R.id.btn_play).setBackgroundResource(R.drawable.btn_play);
                }

                break;
        }
    }
}
