/*
 * Backs a list of menu icons, where each row's ImageView carries its item's tag and a click
 * dispatches on that tag: "wb" opens ColoringActivity, "ip" opens the system image picker,
 * "f_camera" launches the camera into a new file, and any other tag swaps a MenuGrid fragment into
 * R.id.menu. Camera and gallery results return through the hosting Activity, so the context must
 * be an Activity for those paths. The static imageFilePath and menuview.menuid are left as shared
 * state for whatever handles those results.
 */
package com.ralvanex.SmartPalette.Adapter;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ralvanex.SmartPalette.Drawing.ColoringActivity;
import com.ralvanex.SmartPalette.FragMent.MenuGrid;
import com.ralvanex.SmartPalette.R;
import com.ralvanex.SmartPalette.menuview;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ControlListAdapter extends BaseAdapter {

    /**
     * Request code for the camera launch; REQ_CODE_GALLERY has the same value, so the code alone
     * cannot separate camera from gallery results, and the click handler sets menuview.menuid
     * before each launch for that.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 100;
    public static Uri photoUri;
    /**
     * Absolute path of the latest file made by createImageFile, where the camera writes its photo;
     * each new capture overwrites this static.
     */
    public static String imageFilePath;

    private LayoutInflater inflater;
    private ArrayList<menuview.Listviewitem> data;
    private int layout;
    private Context context;
    private final int REQ_CODE_GALLERY = 100;

    public ControlListAdapter(Context context, int layout, ArrayList<menuview.Listviewitem> data) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.data = data;
        this.layout = layout;
        this.context = context;


    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row only when no recycled view is given, but rebinds icon, tag and a fresh click
     * listener every time, so a recycled row never keeps the previous item's listener or captured
     * position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }

        final menuview.Listviewitem listviewitem = data.get(position);

        final ImageView icon = convertView.findViewById(R.id.imageview);
        icon.setImageResource(listviewitem.getIcon());
        // The tag, not the position, picks the click action below; it must be a String since the
        // branches cast it.
        icon.setTag(listviewitem.getTag());

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (icon.getTag().toString().equals("wb") || icon.getTag().toString().equals("ip")) {

                    if (icon.getTag().equals("wb")) {
                        Intent in = new Intent(context, ColoringActivity.class);
                        in.putExtra("menuid", (String) icon.getTag());
                        in.putExtra("position", position);
                        // Needed because startActivity is called on a Context that may not be an
                        // Activity.
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        menuview.sketch = false;
                        context.startActivity(in);


                    } else if (icon.getTag().equals("ip")) {
                        // Replaces an "f_camera" left by a camera tap, so the result is read from
                        // the picked URI, not from the camera's file.
                        menuview.menuid = "ip";
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ((Activity) context).startActivityForResult(intent, REQ_CODE_GALLERY);
                    }
                } else if (icon.getTag().toString().equals("f_camera")) {
                    if (icon.getTag().equals("f_camera")) {
                        // Set even when permission is missing, so it records the last tapped
                        // source rather than the last one launched.
                        menuview.menuid = "f_camera";
                        // 相机权限检查
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            openCameraIntent(context);
                        } else {
                            // Only a toast is shown; no permission request is made here.
                            Toast.makeText(context, R.string.need_permission, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {

                    // Any tag not matched above goes to a new MenuGrid, and replace removes
                    // whatever fragment R.id.menu held.
                    MenuGrid menuGrid = new MenuGrid((String) icon.getTag());

                    FragmentTransaction transaction = ((Activity) context).getFragmentManager().beginTransaction();

                    transaction.replace(R.id.menu, menuGrid);

                    transaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.commit();
                }

                Log.e("ReadTag", "Tag: " + icon.getTag());

            }
        });


        return convertView;
    }

    /**
     * 启动系统相机, 将照片保存到新建的图片文件
     *
     * @param context
     */
    public static void openCameraIntent(Context context) {
        // Does nothing when no app handles ACTION_IMAGE_CAPTURE or the file cannot be created;
        // otherwise EXTRA_OUTPUT makes the camera save the full-size photo into that file.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        if (intent.resolveActivity(context.getPackageManager()) != null) {

            File photoFile = null;
            Log.e("CameraIntent", "1");
            try {
                photoFile = createImageFile(context);

                Log.e("CameraIntent", photoFile.getPath());
                Log.e("CameraIntent", "2");
            } catch (IOException ex) {

                Log.e("CameraIntent", "2-1");
            }

            if (photoFile != null) {
                Log.e("CameraIntent", "3");
                Uri providerURI;
                // Up to KitKat a plain file URI is passed; later versions get a content URI from
                // FileProvider, whose authority string must match a provider declared in the
                // manifest or getUriForFile throws.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    providerURI = Uri.fromFile(photoFile);
                } else {
                    providerURI = FileProvider.getUriForFile(context, "com.ralvanex.SmartPalette.provider", photoFile);
                }

                Log.e("CameraIntent", "4");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, providerURI);
                Log.e("CameraIntent", "5");

                Log.e("CameraIntent", intent.getExtras().toString());

                ((Activity) context).startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);

                Log.e("CameraIntent", "6");
            }
        }
    }

    /**
     * Names the file "IMG_" plus a yyyyMMdd_HHmmss stamp, and createTempFile adds random digits
     * before ".jpg", so two captures in the same second still get distinct files; the path is
     * stored in imageFilePath as a side effect.
     */
    private static File createImageFile(Context app) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        imageFilePath = image.getAbsolutePath();
        return image;
    }

}
