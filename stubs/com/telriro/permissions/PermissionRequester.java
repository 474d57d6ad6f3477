// Small working replacement for the permissions library's PermissionRequester
// (com.telriro.permissions), written from this app's calls in MainActivity; the real library can't be
// had. It works over ContextCompat.checkSelfPermission and the activity-result permission request.
package com.telriro.permissions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class PermissionRequester {
    private final AppCompatActivity activity;
    private final String permission;
    private final ActivityResultLauncher<String> launcher;
    private Consumer<PermissionRequester> onGranted;
    private Consumer<PermissionRequester> onRationale;
    private BiConsumer<PermissionRequester, Boolean> onResult;

    /** Registers the request with the activity, so it must be built before the activity starts. */
    public PermissionRequester(AppCompatActivity activity, String permission) {
        this.activity = activity;
        this.permission = permission;
        launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onRequestResult);
    }

    private void onRequestResult(Boolean granted) {
        if (granted) {
            onGranted.accept(this);
        }
        if (onResult != null) {
            onResult.accept(this, !granted);
        }
    }

    /** Whether the permission is granted. */
    public boolean hasPermission() {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Sets what runs once the permission is granted. */
    public PermissionRequester onGranted(Consumer<PermissionRequester> action) {
        onGranted = action;
        return this;
    }

    /** Sets what runs when the system asks for a rationale before requesting. */
    public PermissionRequester onRationale(Consumer<PermissionRequester> action) {
        onRationale = action;
        return this;
    }

    /** Sets what runs after each request, with whether it was denied. */
    public PermissionRequester onResult(BiConsumer<PermissionRequester, Boolean> action) {
        onResult = action;
        return this;
    }

    /** Runs the granted action, or shows the rationale, or requests the permission. */
    public void request() {
        if (hasPermission()) {
            onGranted.accept(this);
        } else if (onRationale != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            onRationale.accept(this);
        } else {
            launcher.launch(permission);
        }
    }

    /** Rationale dialog: its button requests the permission. */
    public void showRationale(String title, String message, String button) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, (dialog, which) -> launcher.launch(permission))
                .show();
    }

    /** Denied dialog: the positive button opens the app's settings, the negative one dismisses. */
    public void showSettingsDialog(String title, String message, String positive, String negative) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> activity.startActivity(new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(negative, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
