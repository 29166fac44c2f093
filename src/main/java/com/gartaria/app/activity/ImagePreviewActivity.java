/*
 * Shows a list of image URLs as swipeable full-screen pages and lets the user save the visible one
 * to the public Pictures folder. Callers launch it through open, which passes the list and start
 * index as intent extras. onCreate clamps the index, shows the pages and a "position / total"
 * label, and shifts the overlay controls clear of the system bars. currentIndex is shared state:
 * the page callback writes it, and both state saving and downloading read it. Below Android 10 a
 * download may first wait for the storage permission, resuming from onRequestPermissionsResult
 * through the pendingDownloadPermission flag.
 */
package com.gartaria.app.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.adapter.ImagePreviewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends AppCompatActivity {
    private static final String EXTRA_IMAGES = "extra_images";
    private static final String EXTRA_INDEX = "extra_index";
    private static final String STATE_INDEX = "state_index";
    private static final int REQ_WRITE_STORAGE = 301;

    private ArrayList<String> images;
    private int currentIndex = 0;
    private boolean pendingDownloadPermission;

    /**
     * Returns without starting anything when the list is empty or startIndex is out of range, so
     * the activity is only launched with a valid position. The list is copied into an ArrayList
     * because the string-list extra requires that type.
     */
    public static void open(Context context, List<String> imageList, int startIndex) {
        if (imageList.isEmpty() || startIndex < 0 || startIndex >= imageList.size()) {
            return;
        }
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putStringArrayListExtra(EXTRA_IMAGES, new ArrayList<>(imageList));
        intent.putExtra(EXTRA_INDEX, startIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_image_preview);

        ConstraintLayout root = findViewById(R.id.root);
        ImageButton btnClose = findViewById(R.id.btnClose);
        ImageButton btnDownload = findViewById(R.id.btnDownload);
        TextView previewIndicator = findViewById(R.id.previewIndicator);
        ViewPager2 pager = findViewById(R.id.imagePager);

        btnClose.setOnClickListener(v -> finish());
        btnDownload.setOnClickListener(v -> downloadCurrentImage());

        images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        // With no images there is nothing to page through, so the activity closes before any view
        // is wired to the list.
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }

        // A saved index from a recreated activity wins over the launch extra, so the user stays on
        // the page they had swiped to. Either source falls back to 0.
        int requestedIndex = savedInstanceState != null
                ? savedInstanceState.getInt(STATE_INDEX, getIntent().getIntExtra(EXTRA_INDEX, 0))
                : getIntent().getIntExtra(EXTRA_INDEX, 0);
        currentIndex = requestedIndex;
        // Clamps into 0..size-1; for example, a saved index of 7 with 3 images becomes min(7, 2) =
        // 2, and -1 becomes 0.
        currentIndex = Math.max(0, Math.min(currentIndex, images.size() - 1));

        pager.setAdapter(new ImagePreviewAdapter(images));
        // Passing false jumps straight to the page without a scroll animation from page 0.
        pager.setCurrentItem(currentIndex, false);
        previewIndicator.setText(buildIndicatorText(currentIndex, images.size()));

        // Keeps currentIndex in step with the visible page, so the label, onSaveInstanceState and
        // downloadCurrentImage all use the image on screen.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                previewIndicator.setText(buildIndicatorText(position, images.size()));
            }
        });

        ConstraintLayout.LayoutParams closeParams =
                (ConstraintLayout.LayoutParams) btnClose.getLayoutParams();
        // The layout's own margins and padding are captured once, outside the listener. Each inset
        // pass then computes from these base values instead of adding onto the last result. A base
        // of 16 plus a 24 status bar gives 40 on every pass, never 64.
        int initialCloseTopMargin = closeParams.topMargin;

        ConstraintLayout.LayoutParams downloadParams =
                (ConstraintLayout.LayoutParams) btnDownload.getLayoutParams();
        int initialDownloadTopMargin = downloadParams.topMargin;

        ConstraintLayout.LayoutParams indicatorParams =
                (ConstraintLayout.LayoutParams) previewIndicator.getLayoutParams();
        int initialIndicatorTopMargin = indicatorParams.topMargin;

        int initialPagerBottomPadding = pager.getPaddingBottom();

        // With edge-to-edge drawing the content sits under the system bars. The status-bar top
        // pushes the three overlay views down, and the navigation-bar bottom pads the pager.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            closeParams.topMargin = initialCloseTopMargin + statusBars.top;
            btnClose.setLayoutParams(closeParams);
            downloadParams.topMargin = initialDownloadTopMargin + statusBars.top;
            btnDownload.setLayoutParams(downloadParams);
            indicatorParams.topMargin = initialIndicatorTopMargin + statusBars.top;
            previewIndicator.setLayoutParams(indicatorParams);

            Insets navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            pager.setPadding(
                    pager.getPaddingLeft(),
                    pager.getPaddingTop(),
                    pager.getPaddingRight(),
                    initialPagerBottomPadding + navigationInsets.bottom
            );
            // Returning the insets unconsumed leaves them available to child views.
            return insets;
        });
        // Asks for an inset pass now so the listener runs once at startup rather than only on a
        // later change.
        ViewCompat.requestApplyInsets(root);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_INDEX, currentIndex);
    }

    private String buildIndicatorText(int current, int total) {
        // Converts the zero-based position to a one-based label; position 0 of 5 gives "1 / 5".
        return (current + 1) + " / " + total;
    }

    private void downloadCurrentImage() {
        if (images == null || images.isEmpty()) {
            PopTip.show(getString(R.string.image_preview_download_unavailable));
            return;
        }
        // Clamps again so a stale currentIndex can never index outside the list.
        int safeIndex = Math.max(0, Math.min(currentIndex, images.size() - 1));
        String imageUrl = images.get(safeIndex);
        if (TextUtils.isEmpty(imageUrl)) {
            PopTip.show(getString(R.string.image_preview_download_unavailable));
            return;
        }

        // When the permission is missing, the flag records that a download is waiting.
        // onRequestPermissionsResult then calls this method again once permission is granted.
        if (!hasWritePermission()) {
            pendingDownloadPermission = true;
            requestWritePermission();
            return;
        }

        // Any failure, including a missing DownloadManager or a Request rejecting the URI's
        // scheme, ends in the same "download failed" tip instead of crashing.
        try {
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager == null) {
                throw new IllegalStateException("DownloadManager unavailable");
            }
            Uri uri = Uri.parse(imageUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            String fileName = buildDownloadFileName(imageUrl);
            request.setTitle(fileName);
            request.setDescription(getString(R.string.image_preview_download_description));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file goes to the shared Pictures directory under the sanitized name, and the
            // completed download stays in the notification shade.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, fileName);
            request.allowScanningByMediaScanner();
            downloadManager.enqueue(request);
            PopTip.show(getString(R.string.image_preview_download_started));
        } catch (Exception e) {
            PopTip.show(getString(R.string.image_preview_download_failed));
        }
    }

    private String buildDownloadFileName(@NonNull String imageUrl) {
        // Takes a name from the URL and falls back to "image_<millis>.jpg" when the result is
        // empty or blank after trimming.
        String fileName = URLUtil.guessFileName(imageUrl, null, null);
        if (TextUtils.isEmpty(fileName)) {
            fileName = "image_" + System.currentTimeMillis() + ".jpg";
        }
        fileName = fileName.trim();
        if (fileName.isEmpty()) {
            fileName = "image_" + System.currentTimeMillis() + ".jpg";
        }
        // Replaces characters not allowed in file names with underscores; "a:b?.png" becomes
        // "a_b_.png".
        fileName = fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
        // A name without any dot gets ".jpg" added, so "photo" becomes "photo.jpg".
        if (!fileName.contains(".")) {
            fileName += ".jpg";
        }
        return fileName;
    }

    // From Android 10 on, DownloadManager can write to public dirs without this permission.
    private boolean hasWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestWritePermission() {
        // On Android 10 and later hasWritePermission already reports true, so no dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQ_WRITE_STORAGE
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores results for other request codes.
        if (requestCode != REQ_WRITE_STORAGE) {
            return;
        }
        // An empty grantResults array counts as a denial.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Clears the flag in both branches so a later result cannot trigger a second, unrequested
        // download.
        if (granted && pendingDownloadPermission) {
            pendingDownloadPermission = false;
            downloadCurrentImage();
        } else {
            pendingDownloadPermission = false;
            PopTip.show(getString(R.string.image_preview_download_failed));
        }
    }
}
