/*
 * Android Cordova plugin that opens a folder browser or lets the page pick files, gallery images,
 * or new camera photos, videos and audio, and answers with a JSON array of URI strings. On Android
 * 6.0 and later, execute first checks five runtime permissions; if any is missing, it saves the
 * action and arguments and onRequestPermissionResult replays them once all are granted. "select"
 * turns a semicolon-separated type list into acceptType, which decides the buttons shown on a
 * reusable bottom popup; with a single button, it is clicked automatically. Each button starts an
 * activity for result, and onActivityResult picks the reply by request code and result code,
 * sending it through the shared callbackContext. fileUri holds a capture's target file between
 * launch and result, and survives activity recreation through the saved-state hooks.
 */
package com.callavel.cordova.plugin.filebrowser;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.callavel.filebrowser.FolderManagerActivity;
import com.callavel.filebrowser.SelectActivity;
import com.callavel.filebrowser.global.FilePath;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.eqccd.chain.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves every call, so callbackContext, acceptType, mExitCaption, mSelectedMax and
 * fileUri are shared by all requests. A new call replaces the callback, so only the latest call
 * receives a result.
 */
public class FileBrowser extends CordovaPlugin {

    /**
     * Sent as the error payload of the callback when any requested permission comes back denied.
     */
    public static final int PERMISSION_DENIED_ERROR = 20;

    /**
     * Saved together with curArgs only when execute has to ask for permissions, so the permission
     * callback can replay the same action with the same arguments.
     */
    private String curAction;
    private JSONArray curArgs;
    /**
     * Replaced on each execute, set again by onRestoreStateForActivityResult, and set to null
     * after an "open" call has sent its keep-alive result.
     */
    private CallbackContext callbackContext;
    /**
     * The three capture request codes route results in onActivityResult; the gallery picker and
     * the file selector both use 100 and fall through to its last branch.
     */
    private static final int VIDEOCHOOSER_RESULTCODE = 1001;
    private static final int IMAGECHOOSER_RESULTCODE = 1002;
    private static final int AUDIOCHOOSER_RESULTCODE = 1003;
    Uri fileUri;

    List<String> acceptType = fromString(null);
    /**
     * Set on every "select" call and passed as the "exitCaption" extra to the gallery picker and
     * the file selector.
     */
    String mExitCaption;
    /**
     * Selection cap for the gallery picker and the file selector. It defaults to 9 on each
     * "select".
     */
    int mSelectedMax;

    private static List<String> fromString(String str) {
        if (str == null || str.isEmpty()) {
            List<String> ret = new ArrayList<>();
            ret.add("*/*");
            return ret;
        } else {
            return Arrays.asList(str.split(";"));
        }
    }
    List<Button> visibilityButtons = new ArrayList<Button>();

    /**
     * Starts from the framework's config_showNavigationBar boolean resource, which stays false if
     * the resource is missing. It then reads the qemu.hw.mainkeys system property through
     * reflection: "1" forces false and "0" forces true. Any other value, or any reflection
     * failure, which is swallowed, keeps the resource value.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    public void showFileUploadChooserPopup() {
        // Every button and its divider is hidden first, so buttons from an earlier call with other
        // types do not stay visible.
        btn_camera_photo.setVisibility(View.GONE);
        stroke_camera_photo.setVisibility(View.GONE);
        btn_camera_video.setVisibility(View.GONE);
        stroke_camera_video.setVisibility(View.GONE);
        btn_record_audio.setVisibility(View.GONE);
        stroke_record_audio.setVisibility(View.GONE);
        btn_photos.setVisibility(View.GONE);
        stroke_photos.setVisibility(View.GONE);
        btn_file.setVisibility(View.GONE);
        stroke_file.setVisibility(View.GONE);

        visibilityButtons.clear();
        for (int i = 0; i < acceptType.size(); i++) {
            if (acceptType.get(i).equals("image/*") ) {
                if( i + 1 < acceptType.size() && acceptType.get(i + 1).equals("doc/-") ) {
                    visibilityButtons.add(btn_camera_photo);
                    btn_camera_photo.setVisibility(View.VISIBLE);
                    stroke_camera_photo.setVisibility(View.VISIBLE);
                    i++;
                } else {
                    visibilityButtons.add(btn_photos);
                    btn_photos.setVisibility(View.VISIBLE);
                    stroke_photos.setVisibility(View.VISIBLE);
                }
            } else if (acceptType.get(i).equals("video/*")) {
                if( i + 1 < acceptType.size() && acceptType.get(i + 1).equals("doc/-") ) {
                    visibilityButtons.add(btn_camera_video);
                    btn_camera_video.setVisibility(View.VISIBLE);
                    stroke_camera_video.setVisibility(View.VISIBLE);
                    i++;
                } else {
                    visibilityButtons.add(btn_photos);
                    btn_photos.setVisibility(View.VISIBLE);
                    stroke_photos.setVisibility(View.VISIBLE);
                }
            } else if (acceptType.get(i).equals("audio/*")) {
                visibilityButtons.add(btn_record_audio);
                btn_record_audio.setVisibility(View.VISIBLE);
                stroke_record_audio.setVisibility(View.VISIBLE);
            } else if (acceptType.get(i).equals("*/*")) {
                visibilityButtons.add(btn_file);
                btn_file.setVisibility(View.VISIBLE);
                stroke_file.setVisibility(View.VISIBLE);
            }
        }

        checkAutoClick();
        // With exactly one tracked button, checkAutoClick has already queued its click, and the
        // popup is not shown. With two or more, the window is dimmed and the user chooses. The
        // 100 px offset keeps the popup above an on-screen navigation bar.
        if (visibilityButtons.size() > 1) {
            makeWindowDark();
            // Without the navigation bar, the popup sits flush with the bottom edge.
            Boolean hasNavigationBar = checkDeviceHasNavigationBar(cordova.getActivity());
            if (hasNavigationBar) {
                fileChooserPopup.showAtLocation(webView.getView(), Gravity.BOTTOM, 0, 100);
            } else {
                fileChooserPopup.showAtLocation(webView.getView(), Gravity.BOTTOM, 0, 0);
            }

        }
    }

    /**
     * Dismissing here triggers the dismiss listener, which restores the window's opacity. The
     * canceled result is set on the host activity; nothing is sent to callbackContext on this
     * path.
     */
    public void cancelFileChooserPopup() {
        fileChooserPopup.dismiss();

        Intent intent = new Intent();
        cordova.getActivity().setResult(Activity.RESULT_CANCELED, intent);
    }

    /**
     * Dims the whole activity window to half opacity behind the shown popup. makeWindowLight
     * restores it, called from the popup's dismiss listener.
     */
    public void makeWindowDark() {
        Window window = cordova.getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.5f;
        window.setAttributes(lp);

    }

    /**
     * Runs on every dismissal, whether from outside touch, cancel, or any button handler, because
     * each handler dismisses the popup before doing anything else.
     */
    public void makeWindowLight() {
        Window window = cordova.getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        window.setAttributes(lp);
    }

    /**
     * Created once in pluginInitialize and reused by every "select". Its buttons are shown or
     * hidden per call and never recreated.
     */
    private PopupWindow fileChooserPopup;

    /**
     * Each button has a divider view beside it, and the two are always shown or hidden together.
     */
    Button btn_camera_photo;
    View stroke_camera_photo;

    Button btn_camera_video;
    View stroke_camera_video;

    Button btn_record_audio;
    View stroke_record_audio;

    Button btn_photos;
    View stroke_photos;

    Button btn_file;
    View stroke_file;

    /**
     * Must run before any "select", since showFileUploadChooserPopup uses the popup and the button
     * fields it assigns. Each click handler dismisses the popup and then starts an activity with a
     * slide-left transition.
     */
    private void initFileUploadChooserPopup() {
        // Inside the anonymous listeners, "this" is the listener, so the plugin is captured here
        // for cordova.startActivityForResult.
        CordovaPlugin thisObj = this;

        LayoutInflater layoutInflater = LayoutInflater.from(cordova.getActivity());
        View rootView = layoutInflater.inflate(R.layout.filebrowser_chooser, null);
        if (rootView != null) {
            // The width is fixed when the plugin initializes: the web view's width then, less 20
            // px, so a 1080 px view gives a 1060 px popup.
            int width = webView.getView().getWidth() - 20;
            fileChooserPopup = new PopupWindow(rootView, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            fileChooserPopup.setFocusable(true);
            fileChooserPopup.setBackgroundDrawable(new ColorDrawable());
            fileChooserPopup.setOutsideTouchable(true);
            fileChooserPopup.setAnimationStyle(R.style.PopupWindowAnimation);
        }

        btn_camera_photo = rootView.findViewById(R.id.btn_camera_photo);
        stroke_camera_photo = rootView.findViewById(R.id.stroke_camera_photo);
        btn_camera_photo.setOnClickListener(new View.OnClickListener() {
            // The name uses a timestamp with one-second resolution under FilePath.ROOT_DIR, such
            // as IMG_yyyyMMdd_HHmmss.jpg, so two captures in the same second map to the same file.
            private Uri getOutputMediaUri() {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                File mediaImage = new File(FilePath.ROOT_DIR + File.separator + "IMG_" + timeStamp + ".jpg");
                return Uri.fromFile(mediaImage);
            }
            @Override
            public void onClick(View view) {
                // Cleared first, so a stale URI from an earlier capture is not reused.
                fileUri = null;
                fileChooserPopup.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                    fileUri = getOutputMediaUri();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                } else {
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    File mediaImage = new File(FilePath.ROOT_DIR + File.separator + "IMG_" + timeStamp + ".jpg");
                    fileUri = Uri.fromFile(mediaImage);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(cordova.getActivity(), cordova.getActivity().getPackageName() + ".fileprovider", mediaImage));
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                // IMAGECHOOSER_RESULTCODE sends the result to the capture branch of
                // onActivityResult, which returns fileUri.
                cordova.startActivityForResult(thisObj, intent, IMAGECHOOSER_RESULTCODE);
                cordova.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });


        btn_camera_video = rootView.findViewById(R.id.btn_camera_video);
        stroke_camera_video = rootView.findViewById(R.id.stroke_camera_video);

        btn_camera_video.setOnClickListener(new View.OnClickListener() {
            private Uri getOutputMediaUri() {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                File mediaVideo = new File(FilePath.ROOT_DIR + File.separator + "VIDEO_" + timeStamp + ".mp4");
                return Uri.fromFile(mediaVideo);
            }

            @Override
            public void onClick(View view) {
                fileUri = null;
                fileChooserPopup.dismiss();
                // Built the same way as the photo capture but with VIDEO_ and .mp4. The extras add
                // quality, duration and size limits before launch, and the result code routes to
                // the same capture branch.
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                    fileUri = getOutputMediaUri();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                } else {
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    File mediaVideo = new File(FilePath.ROOT_DIR + File.separator + "VIDEO_" + timeStamp + ".mp4");
                    fileUri = Uri.fromFile(mediaVideo);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(cordova.getActivity(), cordova.getActivity().getPackageName() + ".fileprovider", mediaVideo));
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }


                //indicate video quality
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

                //set duration limit
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30000);

                //set video size limit to 20971520 bytes = 20MB
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 20971520);


                //start video capture activity
                cordova.startActivityForResult(thisObj, intent, VIDEOCHOOSER_RESULTCODE);
                cordova.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        btn_record_audio = rootView.findViewById(R.id.btn_record_audio);
        stroke_record_audio = rootView.findViewById(R.id.stroke_record_audio);
        // No output file is supplied to the recorder and fileUri is left alone; the recording's
        // URI is read from the returned intent's data.
        btn_record_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fileChooserPopup.dismiss();
                Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                cordova.startActivityForResult(thisObj, intent, AUDIOCHOOSER_RESULTCODE);
                cordova.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        btn_photos = rootView.findViewById(R.id.btn_fbphotos);
        stroke_photos = rootView.findViewById(R.id.stroke_fbphotos);

        // ImagePicker is a singleton, so it is configured again on each click; the "selectPicture"
        // action sets other sizes and a fixed limit on the same instance. The picker returns
        // ImagePicker.RESULT_CODE_ITEMS, which the last branch of onActivityResult handles.
        btn_photos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fileChooserPopup.dismiss();
                ImagePicker imagePicker = ImagePicker.getInstance();
                imagePicker.setImageLoader(new GlideImageLoader());//设置图片加载器
                imagePicker.setShowCamera(true);                      //显示拍照按钮
                imagePicker.setCrop(false);                            //允许裁剪（单选才有效）
                imagePicker.setSaveRectangle(false);                  //是否按矩形区域保存
                imagePicker.setSelectLimit(mSelectedMax);              //选中数量限制
                imagePicker.setFocusWidth(800);                        //裁剪框的宽度。单位像素
                imagePicker.setFocusHeight(600);                       //裁剪框的高度。单位像素
                imagePicker.setOutPutX(800);                         //保存文件的宽度。单位像素
                imagePicker.setOutPutY(600);                         //保存文件的高度。单位像素

                Intent intent = new Intent();
                intent.putExtra("exitCaption", mExitCaption);
                intent.setClass(cordova.getActivity(), ImageGridActivity.class);

                cordova.startActivityForResult(thisObj, intent, 100);
                cordova.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        btn_file = rootView.findViewById(R.id.btn_file);
        stroke_file = rootView.findViewById(R.id.stroke_file);
        btn_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fileChooserPopup.dismiss();
                Intent intent = new Intent();
                intent.putExtra("maxSelectCount", mSelectedMax);
                intent.putExtra("exitCaption", mExitCaption);
                intent.setClass(cordova.getActivity(), SelectActivity.class);
                cordova.startActivityForResult(thisObj, intent, 100);
                cordova.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        Button btn_cancel = rootView.findViewById(R.id.btn_cancel);


        // Restores the opacity that makeWindowDark lowered whenever the popup closes.
        fileChooserPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                makeWindowLight();
            }
        });


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelFileChooserPopup();
            }
        });
    }

    /**
     * Acts only when exactly one entry was tracked; with zero or several entries it does nothing.
     */
    private void checkAutoClick() {
        if (visibilityButtons.size() == 1) {
            // Posted to the view's queue so the click runs after the current UI pass, once
            // showFileUploadChooserPopup has finished.
            webView.getView().post(new Runnable() {
                @Override
                public void run() {
                    visibilityButtons.get(0).performClick();
                }
            });

        }
    }

    /**
     * The root directory is set up before the popup is built. The capture buttons later build
     * their file paths from FilePath.ROOT_DIR.
     */
    @Override
    public void pluginInitialize() {
        FilePath.initRootDir(cordova.getActivity());
        initFileUploadChooserPopup();
    }

    @Override
    public boolean execute(final String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stored before the permission check, so both the replay in onRequestPermissionResult and
        // onActivityResult answer this call.
        this.callbackContext = callbackContext;

        //检验用户权限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // All five permissions must be held before any action runs. If any is missing, the
            // action is not run now; request code 0 is used, true is returned, and the same action
            // runs from onRequestPermissionResult after the user answers. Before Android 6.0, this
            // check is skipped.
            List<String> needPermissions = new ArrayList<String>();
            if (!cordova.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                needPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                needPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!cordova.hasPermission(Manifest.permission.CAMERA)) {
                needPermissions.add(Manifest.permission.CAMERA);
            }
            if (!cordova.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                needPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (!cordova.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                needPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (needPermissions.size() > 0) {
                String[] needPermissionArray = needPermissions.toArray(new String[needPermissions.size()]);
                this.curAction = action;
                this.curArgs = args;
                cordova.requestPermissions(this, 0, needPermissionArray);
                return true;
            }
        }

        // The folder manager is started without a result code, so onActivityResult never sees it.
        // JS gets one NO_RESULT with keepCallback, and the stored callback is then dropped.
        if ("open".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(cordova.getActivity(), FolderManagerActivity.class);
                    cordova.getActivity().startActivity(intent);
                    cordova.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });

            PluginResult pluginresult = new PluginResult(PluginResult.Status.NO_RESULT );
            pluginresult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginresult);

            this.callbackContext = null;
            return true;

        } else if ("select".equals(action)) {
            // Throws JSONException if there is no first argument or it is not an object; the keys
            // read below are all optional.
            JSONObject inargs = args.getJSONObject(0);
            // If "type" is absent, acceptType keeps the previous call's list, which is "*/*"
            // before any call. The caption and the limit, by contrast, are reset to their defaults
            // on every call.
            if (inargs.has("type")) {
                this.acceptType = fromString(inargs.getString("type"));
            }

            // The caption default is a fixed literal restored on every call.
            mExitCaption = "确定";
            if (inargs.has("exitCaption")) {
                mExitCaption = inargs.getString("exitCaption");
            }

            mSelectedMax = 9;
            if (inargs.has("maxSelectCount")) {
                // getInt also accepts a numeric string and throws JSONException if the value is
                // not a number.
                mSelectedMax = inargs.getInt("maxSelectCount");
            }

            // The popup and its views may only be touched on the UI thread.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFileUploadChooserPopup();
                }
            });
            return true;
        } else if ("selectPicture".equals(action)) {
            // Unlike "select", this uses a fixed limit of 9, an 800x800 focus box and 1000x1000
            // output, and sends no "exitCaption" extra.
            final CordovaPlugin thisObj = this;
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImagePicker imagePicker = ImagePicker.getInstance();
                    imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
                    imagePicker.setShowCamera(true);                      //显示拍照按钮
                    imagePicker.setCrop(false);                            //允许裁剪（单选才有效）
                    imagePicker.setSaveRectangle(false);                  //是否按矩形区域保存
                    imagePicker.setSelectLimit(9);              //选中数量限制
                    imagePicker.setFocusWidth(800);                        //裁剪框的宽度。单位像素
                    imagePicker.setFocusHeight(800);                       //裁剪框的高度。单位像素
                    imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
                    imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素

                    Intent intent = new Intent();
                    intent.setClass(cordova.getActivity(), ImageGridActivity.class);

                    cordova.startActivityForResult(thisObj, intent, 100);
                    cordova.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        }
        // Returns true for every action name; for one not listed above, nothing is sent to the
        // callback.
        return true;
    }

    /**
     * Repeats execute's three action branches using curAction and curArgs, so a change to one copy
     * needs the same change in the other. An empty grantResults array passes the loop and replays
     * the action.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        //判断是否所有的请求的权限都得到允许了
        for (int grantResult : grantResults) {
            //只要有一个没有得到允许，则调用callbackContext回调，传入PERMISSION_DENIED_ERROR常量，告诉js用户拒绝了请求的权限
            //然后方法直接结束
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                // Stops at the first denial; the saved action is never run and the JS side gets
                // error code 20.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, PERMISSION_DENIED_ERROR));
                return;
            }
        }

        if ("open".equals(curAction)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(cordova.getActivity(), FolderManagerActivity.class);
                    cordova.getActivity().startActivity(intent);
                    cordova.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });

            PluginResult pluginresult = new PluginResult(PluginResult.Status.NO_RESULT );
            pluginresult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginresult);
            callbackContext = null;
            return;

        }else if ("select".equals(curAction)) {
            // Reads the arguments saved in execute, so the popup reflects the original call's
            // type, caption and limit.
            JSONObject inargs = curArgs.getJSONObject(0);
            if (inargs.has("type")) {
                this.acceptType = fromString(inargs.getString("type"));
            }

            mExitCaption = "确定";
            if (inargs.has("exitCaption")) {
                mExitCaption = inargs.getString("exitCaption");
            }

            mSelectedMax = 9;
            if (inargs.has("maxSelectCount")) {
                mSelectedMax = inargs.getInt("maxSelectCount");
            }

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFileUploadChooserPopup();
                }
            });
            return;
        } else if ("selectPicture".equals(curAction)) {
            final CordovaPlugin thisObj = this;
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImagePicker imagePicker = ImagePicker.getInstance();
                    imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
                    imagePicker.setShowCamera(true);                      //显示拍照按钮
                    imagePicker.setCrop(false);                            //允许裁剪（单选才有效）
                    imagePicker.setSaveRectangle(false);                  //是否按矩形区域保存
                    imagePicker.setSelectLimit(9);              //选中数量限制
                    imagePicker.setFocusWidth(800);                        //裁剪框的宽度。单位像素
                    imagePicker.setFocusHeight(800);                       //裁剪框的高度。单位像素
                    imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
                    imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素

                    Intent intent = new Intent();
                    intent.setClass(cordova.getActivity(), ImageGridActivity.class);

                    cordova.startActivityForResult(thisObj, intent, 100);
                    cordova.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        }
    }

    /**
     * Results are chosen by request code first: the capture codes, then audio, then everything
     * else, which includes request code 100 from the gallery picker and the file selector.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both codes are printed to standard output on every result, before any routing.
        System.out.println("resultCode: " + resultCode);
        System.out.println("requestCode: " + requestCode);

        if (requestCode == VIDEOCHOOSER_RESULTCODE || requestCode == IMAGECHOOSER_RESULTCODE) {
            if (resultCode != Activity.RESULT_CANCELED ) {
                List<String> vals = new ArrayList<String>();
                vals.add(fileUri.toString());
                JSONArray result = new JSONArray(vals);
                callbackContext.success(result);
            } else {
                JSONArray result = new JSONArray();
                callbackContext.success(result);
            }
        } else if (requestCode == AUDIOCHOOSER_RESULTCODE ) {
            // A null intent, or one without data, is treated like a cancel. The recorded audio's
            // location comes only from getData().
            if( resultCode != Activity.RESULT_CANCELED && intent != null && intent.getData() != null ) {
                // Any exception while building the reply is rethrown unchecked, so no reply goes
                // to JS.
                try {
                    Uri audioUri = intent.getData();
                    List<String> audioPaths = new ArrayList<>();
                    audioPaths.add(audioUri.toString());
                    JSONArray result = new JSONArray(audioPaths);
                    callbackContext.success(result);

                }catch(Exception ioe) {
                    throw new RuntimeException(ioe);
                }
            }else{
                JSONArray result = new JSONArray( );
                callbackContext.success(result);
            }
        } else {
            if (resultCode == ImagePicker.RESULT_CODE_ITEMS && intent != null) {

                ArrayList<ImageItem> images = (ArrayList<ImageItem>) intent.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                ArrayList<String> imagePaths = new ArrayList<>();
                for (ImageItem image : images) {
                    Uri imageUri = Uri.fromFile(new File(image.path));
                    imagePaths.add(imageUri.toString());
                }
                JSONArray result = new JSONArray(imagePaths);
                callbackContext.success(result);
            }
            else if (resultCode == Activity.RESULT_OK && intent != null) {
                ArrayList<String> selectedPaths = intent.getStringArrayListExtra("selectedfiles");
                ArrayList<String> returnFileUri = new ArrayList<>();
                for( String path:selectedPaths ) {
                    Uri imageUri = Uri.fromFile(new File(path));
                    returnFileUri.add(imageUri.toString());
                }
                JSONArray result = new JSONArray(returnFileUri);
                callbackContext.success(result);
            } else if (resultCode == Activity.RESULT_CANCELED && intent != null) {
                String errorMessage = intent.getStringExtra("ERRORMESSAGE");
                callbackContext.error(errorMessage);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                JSONArray result = new JSONArray();
                callbackContext.success(result);
            } else {
                // Reached for any other result code, or for RESULT_CODE_ITEMS or RESULT_OK without
                // an intent.
                callbackContext.error("No images selected");
            }
        }
    }

    /**
     * Only the capture target is saved; the callback cannot go in a Bundle and is supplied again
     * through onRestoreStateForActivityResult.
     */
    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("fileUri", fileUri);
        return state;
    }

    @Override
    public void onRestoreStateForActivityResult(Bundle state, CallbackContext callbackContext) {
        // When the activity is recreated while a chooser is open, Cordova supplies a fresh
        // callback here, and the capture's file URI comes back from the saved state. Storing
        // them lets onActivityResult answer JS.
        this.callbackContext = callbackContext;
        fileUri = state.getParcelable("fileUri");
    }

    public static class GlideImageLoader implements ImageLoader, Serializable {

        @Override
        public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
            // Grid thumbnails show the default image while loading and when a load fails.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.error(R.drawable.ic_default_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_image);
            Glide.with(activity)
                    .load(Uri.fromFile(new File(path)))
                    .apply(requestOptions)
                    .into(imageView);
        }

        @Override
        public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
            // The preview sets no placeholder or error drawable, so the view stays as it was while
            // loading or if the load fails.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(activity)
                    .load(Uri.fromFile(new File(path)))
                    .apply(requestOptions)
                    .into(imageView);
        }

        @Override
        public void clearMemoryCache() {
            //这里是清除缓存的方法,根据需要自己实现
        }
    }
}
