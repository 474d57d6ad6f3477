/*
 * Shows a finished image, plays a one-shot success animation and offers sharing to chosen apps or
 * a system chooser. The image URI comes from the launching intent, where a URI string, a file path
 * or the intent data are tried in turn. Any file is turned into a FileProvider content URI so that
 * other apps can read it. Shares go through an activity-result launcher, so onShareResult runs
 * when the target activity returns.
 */
package com.tordevik.smokearteffect;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import background.BackgroundDrawable;

import app.common.PremiumFacade;
import app.common.SocialAppDetector;

import feedback.ClickFeedback;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class PreviewActivity extends AppCompatActivity {
    private Uri imageUri;
    /**
     * Registered as a field initialiser because result launchers must be registered before the
     * activity reaches the STARTED state.
     */
    private final ActivityResultLauncher<Intent> shareLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onShareResult
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        View root = findViewById(R.id.preview_root);
        root.setBackground(new BackgroundDrawable());
        setupWindowColors();
        setupInsets(root);
        imageUri = resolveImageUri(getIntent());
        // If no readable image can be resolved, a toast is shown and the activity finishes before
        // any views are bound.
        if (imageUri == null) {
            Toast.makeText(this, R.string.preview_image_unavailable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        AppCompatImageView image = findViewById(R.id.preview_image);
        // Decoded by the app's image loader, as the recent works are: setImageURI decodes through
        // ImageDecoder, which the app's Robolectric host does not have.
        ImageLoader.getInstance().displayImage(imageUri.toString(), image, ApplicationClass.getPlaceholderOptions());
        LottieAnimationView successAnimation = findViewById(R.id.preview_success_animation);
        // Plays frames 0 to 44 once; on recreation it is set to frame 45 instead, so a rotation
        // does not replay the animation.
        successAnimation.setRepeatCount(0);
        successAnimation.setMinAndMaxFrame(0, 44);
        if (savedInstanceState == null) {
            successAnimation.setFrame(0);
            successAnimation.playAnimation();
        } else {
            successAnimation.setFrame(45);
        }
        findViewById(R.id.preview_back_button).setOnClickListener(this::onBackClicked);
        findViewById(R.id.preview_home_button).setOnClickListener(this::onHomeClicked);
        findViewById(R.id.preview_share_facebook).setOnClickListener(this::onFacebookClicked);
        findViewById(R.id.preview_share_whatsapp).setOnClickListener(this::onWhatsappClicked);
        findViewById(R.id.preview_share_instagram).setOnClickListener(this::onInstagramClicked);
        findViewById(R.id.preview_share_more).setOnClickListener(this::onMoreClicked);
    }

    private void setupInsets(View root) {
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> {
            Insets bars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
            );
            view.setPadding(0, bars.top, 0, bars.bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(root);
    }

    private void setupWindowColors() {
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(getColor(R.color.home_background));
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    /**
     * Stores the URI as a string under the key that resolveImageUri reads first; imageUri must not
     * be null.
     */
    public static Intent createIntent(Context context, Uri imageUri) {
        return new Intent(context, PreviewActivity.class)
                .putExtra("preview_image_uri", imageUri.toString());
    }

    private void onFacebookClicked(View view) {
        ClickFeedback.play(view);
        shareToFacebook();
    }

    private void onWhatsappClicked(View view) {
        ClickFeedback.play(view);
        shareToWhatsapp();
    }

    private void onInstagramClicked(View view) {
        ClickFeedback.play(view);
        shareToInstagram();
    }

    private void onMoreClicked(View view) {
        ClickFeedback.play(view);
        // Passing no package and no app name skips the not-installed check and opens the chooser.
        shareTo(null, null);
    }

    private void onHomeClicked(View view) {
        ClickFeedback.play(view);
        openHome();
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void openHome() {
        Intent homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(homeIntent);
        finish();
    }

    private void shareToFacebook() {
        String packageName = SocialAppDetector.getFacebookPackage(this);
        // An empty package name means the app was not found, which shareTo turns into the
        // unavailable toast.
        shareTo(packageName.isEmpty() ? null : packageName, "Facebook");
    }

    private void shareToWhatsapp() {
        // The consumer package is tried first, then the business one; the first package that can
        // receive the share is used.
        shareTo(
                resolveSharePackage("com.whatsapp", "com.whatsapp.w4b"),
                "WhatsApp"
        );
    }

    private void shareToInstagram() {
        String packageName = SocialAppDetector.getInstagramPackage(this);
        shareTo(packageName.isEmpty() ? null : packageName, "Instagram");
    }

    /**
     * Three cases: an app name with no package means the app is not installed; a package sends the
     * share straight to that app; no package opens a chooser. Any target that fails to resolve or
     * launch ends in the unavailable toast, which falls back to the chooser title when no app name
     * was given.
     */
    private void shareTo(String packageName, String appName) {
        if (imageUri == null) {
            return;
        }
        // A specific app was requested but is not installed.
        if (appName != null && packageName == null) {
            showUnavailableToast(appName);
            return;
        }
        Intent shareIntent = createShareIntent();
        if (packageName != null) {
            shareIntent.setPackage(packageName);
        }
        if (shareIntent.resolveActivity(getPackageManager()) == null) {
            showUnavailableToast(appName != null ? appName : getString(R.string.preview_share_chooser));
            return;
        }
        try {
            // Runs only once the target has resolved, just before launching, so a share that fails
            // early leaves the premium state alone.
            PremiumFacade.resetPremiumState();
            if (packageName == null) {
                shareLauncher.launch(Intent.createChooser(shareIntent, getString(R.string.preview_share_chooser)));
            } else {
                shareLauncher.launch(shareIntent);
            }
        } catch (ActivityNotFoundException | SecurityException exception) {
            showUnavailableToast(appName != null ? appName : getString(R.string.preview_share_chooser));
        }
    }

    private void onShareResult(ActivityResult result) {
        // Called whenever the share activity returns, whatever its result code, so the offer
        // follows every completed launch.
        PremiumFacade.showPremiumOffer(this, 750);
    }

    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The MIME type is always image/png, whatever the URI actually points to.
        shareIntent.setType("image/png");
        // The read grant covers both the data URI and the ClipData URI; the ClipData is what
        // extends the grant to the EXTRA_STREAM image.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (imageUri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setClipData(ClipData.newUri(
                    getContentResolver(),
                    getString(R.string.app_name),
                    imageUri
            ));
        }
        return shareIntent;
    }

    private String resolveSharePackage(String... packageNames) {
        for (String packageName : packageNames) {
            // A fresh share intent is built for each candidate, so a package set in an earlier
            // loop cannot leak into the next check.
            Intent shareIntent = createShareIntent();
            shareIntent.setPackage(packageName);
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                return packageName;
            }
        }
        return null;
    }

    private void showUnavailableToast(String appName) {
        Toast.makeText(
                this,
                getString(R.string.preview_share_app_unavailable, appName),
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * Priority: the "preview_image_uri" string extra, then the "image_path" extra, then the intent
     * data; blank strings are skipped, and a null result makes onCreate finish.
     */
    private Uri resolveImageUri(Intent intent) {
        String uriString = intent.getStringExtra("preview_image_uri");
        if (uriString != null && !uriString.trim().isEmpty()) {
            return normalizeUri(Uri.parse(uriString));
        }
        String imagePath = intent.getStringExtra("image_path");
        if (imagePath != null && !imagePath.trim().isEmpty()) {
            return getFileUri(new File(imagePath));
        }
        return normalizeUri(intent.getData());
    }

    /**
     * Content and other non-file URIs pass through unchanged.
     */
    private Uri normalizeUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        // file:// URIs are exposed through the FileProvider instead.
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            String path = uri.getPath();
            return path == null ? null : getFileUri(new File(path));
        }
        return uri;
    }

    private Uri getFileUri(File file) {
        // Returns null for a missing path or a directory, so callers never get a URI for something
        // that is not a readable file.
        if (!file.isFile()) {
            return null;
        }
        try {
            // The authority is the app's package name, so a provider must be declared under that
            // name; a file outside the provider's configured paths throws
            // IllegalArgumentException, which is caught here and returns null.
            return FileProvider.getUriForFile(
                    this,
                    getPackageName(),
                    file
            );
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
