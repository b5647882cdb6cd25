/*
 * Runs the flow for sharing the current setup as a theme: a warning dialog, a screenshot chooser,
 * a details form, then a chain of uploads ending in a saved record. showUploadWarning starts it.
 * The chooser is launched through the host fragment, whose onActivityResult must forward to
 * handlePickResult; that stores the picked file and opens the form. uploadThemeForm then uploads
 * the wallpaper, font and screenshot one after another, each started from the previous step's
 * callback, and saveThemeLegacy stores the URLs and config JSON. The fragment supplies the context
 * and strings for every dialog and toast.
 */
package com.talsavia.piping.store.theme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ss.aris.R;
import com.ss.aris.open.util.FileUtil;
import com.ss.common.util.android.ImageFilePath;

import indi.shinado.piping.pipes.SystemInfo;
import indi.shinado.piping.saas.IProgressCallback;
import indi.shinado.piping.saas.ISFile;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.ISucceedCallback;
import indi.shinado.piping.saas.SaasFactory;
import indi.shinado.piping.settings.InternalConfigs;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class ThemeUploadHelper {

    /**
     * Set by handlePickResult and read only by uploadScreenshot, so the screenshot step relies on
     * a pick having come back first.
     */
    private File screenshotFile = null;
    private Fragment fragment;

    ThemeUploadHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    private String getString(int stringRes) {
        return fragment.getString(stringRes);
    }

    /**
     * Saves the finished record as a ThemeLegacy server object, showing a progress dialog
     * meanwhile. The outcome is reported either as an error toast carrying the server message or
     * as the success dialog.
     */
    private void saveThemeLegacy(ThemeLegacy themeLegacy) {
        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setTitle(getString(R.string.theme_uploading));
        progress.show();

        ISObject object = SaasFactory.createObject(getContext(), "ThemeLegacy");
        if (object != null) {
            object.put("sId", themeLegacy.sId);
            object.put("name", themeLegacy.name);
            object.put("author", themeLegacy.author);
            object.put("email", themeLegacy.email);
            object.put("screenshot", themeLegacy.screenshot);
            object.put("theme", themeLegacy.theme);
            object.save(new ISucceedCallback() {
                @Override
                public void onFail(String msg) {
                    progress.dismiss();
                    showUploadError(msg);
                }

                @Override
                public void onSucceed(String objectId) {
                    progress.dismiss();
                    showSuccessDialog();
                }
            });
        }
    }

    /**
     * Reads the picked screenshot into memory and uploads it under the fixed name screenshot.jpg,
     * passing the resulting URL on unchanged.
     */
    private void uploadScreenshot(final OnUploadListener listener) {
        byte[] fileBytes = FileUtil.getBytes(screenshotFile);
        uploadBytes(getString(R.string.theme_screenshot_uploading), "screenshot.jpg", fileBytes, new OnUploadListener() {
            @Override
            public void onUploaded(String url) {
                listener.onUploaded(url);
            }
        });
    }

    /**
     * An empty font path means no custom font, so the step completes at once with an empty URL and
     * no upload.
     */
    private void uploadFont(InternalConfigs configs, final OnUploadListener listener) {
        String fontPath = configs.getFontPath();
        if (fontPath.isEmpty()) {
            listener.onUploaded("");
        } else {
            uploadFileByPath(fragment.getString(R.string.theme_font_uploading),
                    fontPath, listener);
        }
    }

    private void showUploadError(String code) {
        Toast.makeText(getContext(), "Upload failed: " + code, Toast.LENGTH_SHORT).show();
    }

    /**
     * The upload uses the file's own name, taken from the end of the path.
     */
    private void uploadFileByPath(String title, String path, final OnUploadListener listener) {
        byte[] fileBytes = FileUtil.getBytes(path);
        String name = FileUtil.getFileName(path);
        uploadBytes(title, name, fileBytes, listener);
    }

    /**
     * Reads the current settings once as JSON, then adds the uploaded wallpaper and font URLs
     * before the screenshot step and the final save. The nested callbacks fix that order. A failed
     * upload never calls its listener, so the later steps and the save do not happen.
     */
    private void uploadThemeForm(final String name, final String author, final String email) {
        final InternalConfigs configs = new InternalConfigs(getContext());
        final JSONObject json = configs.toJsonObject();
        uploadWallpaper(configs, new OnUploadListener() {
            @Override
            public void onUploaded(String wallUrl) {
                // wallpaper url
                try {
                    json.put("7", wallUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                uploadFont(configs, new OnUploadListener() {
                    @Override
                    public void onUploaded(String fontUrl) {
                        // font url
                        try {
                            json.put("d", fontUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        uploadScreenshot(new OnUploadListener() {
                            @Override
                            public void onUploaded(String screenshotUrl) {
                                // By now json holds both the wallpaper and font URLs, so its
                                // string is the complete theme that gets saved.
                                ThemeLegacy legacy = new ThemeLegacy();
                                legacy.name = name;
                                legacy.author = author;
                                legacy.screenshot = screenshotUrl;
                                legacy.email = email;

                                legacy.theme = json.toString();

                                saveThemeLegacy(legacy);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shows a horizontal progress dialog from 0 to 100, fed by the upload's percent callback. On
     * success the listener gets the file URL before the dialog closes. On failure, or when no file
     * object could be created, only a toast is shown and the listener is not called, which ends
     * any chain waiting on it.
     */
    private void uploadBytes(String title, String name, byte[] bytes, final OnUploadListener listener) {
        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setTitle(title);
        progress.setMax(100);
        progress.show();

        ISFile file = SaasFactory.createFile(getContext(), name, bytes);
        if (file != null) {
            file.save(new ISucceedCallback() {
                @Override
                public void onSucceed(String fileUrl) {
                    listener.onUploaded(fileUrl);
                    progress.dismiss();
                }

                @Override
                public void onFail(String msg) {
                    Toast.makeText(getContext(), "Upload file failed: " + msg, Toast.LENGTH_SHORT).show();
                    progress.dismiss();
                }
            }, new IProgressCallback() {
                @Override
                public void onProgress(int percent) {
                    progress.setProgress(percent);
                }
            });
        } else {
            Toast.makeText(getContext(), "Upload file failed", Toast.LENGTH_SHORT).show();
            progress.dismiss();
        }
    }

    private Context getContext() {
        return fragment.getContext();
    }

    /**
     * When a wallpaper is set, the current system wallpaper is taken as a bitmap, compressed to
     * JPEG at quality 100 and uploaded as wallpaper.jpg. Otherwise the step finishes at once with
     * an empty URL.
     */
    private void uploadWallpaper(InternalConfigs configs, final OnUploadListener listener) {
        if (configs.isWallpaperSet()) {
            Bitmap wallpaper = ((BitmapDrawable) WallpaperManager.getInstance(getContext().getApplicationContext()).getDrawable()).
                    getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            wallpaper.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            byte[] bytes = baos.toByteArray();
            uploadBytes(fragment.getString(R.string.theme_wallpaper_uploading),
                    "wallpaper.jpg", bytes, listener);
        } else {
            listener.onUploaded("");
        }
    }

    /**
     * The chooser is started from the fragment rather than an activity, so the picked image comes
     * back through the fragment's onActivityResult.
     */
    private void showScreenshotPicker() {
        new AlertDialog.Builder(getContext()).setTitle(R.string.select_screenshot_hint)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        fragment.startActivityForResult(Intent.createChooser(intent, fragment.getString(R.string.select_screenshot)), 123);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.not_yet, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Name and author are always required, and email depends on the seed check below. A rejected
     * entry only shows a toast and starts no upload.
     */
    private void showDetailsForm() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_theme_detail, null);
        final EditText nameView = view.findViewById(R.id.name);
        final EditText authorView = view.findViewById(R.id.author);
        final EditText emailView = view.findViewById(R.id.email);

        new AlertDialog.Builder(getContext()).setTitle(R.string.fill_in_form).setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameView.getText().toString();
                        String author = authorView.getText().toString();
                        String email = emailView.getText().toString();

                        // the email is only optional when the system code is odd
                        if (name.isEmpty() || author.isEmpty() || (email.isEmpty() &&
                                new SystemInfo(getContext()).getSeed() % 2 == 0)) {
                            Toast.makeText(getContext(), R.string.seriously,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        dialog.dismiss();
                        uploadThemeForm(name, author, email);
                    }
                }).show();
    }

    private void showSuccessDialog() {
        new AlertDialog.Builder(getContext()).setTitle(R.string.succeed).setMessage(R.string.msg_theme_uploaded)
                .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Entry point for the store's upload button; confirming leads on to the screenshot chooser.
     */
    void showUploadWarning() {
        new AlertDialog.Builder(getContext()).setTitle(R.string.warning).setMessage(R.string.warning_theme_upload)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showScreenshotPicker();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Any OK result carrying a data URI is taken, whatever its request code. The URI is resolved
     * to a file path through ImageFilePath before the details form opens.
     */
    void handlePickResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                String path = ImageFilePath.getPath(getContext(), uri);
                screenshotFile = new File(path);
                showDetailsForm();
            }
        }
    }

    /**
     * Each upload step reports its resulting URL, or an empty string when it had nothing to
     * upload.
     */
    private interface OnUploadListener {
        void onUploaded(String url);
    }
}
