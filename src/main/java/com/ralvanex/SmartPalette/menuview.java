/*
 * Fills a ListView with category icons, places a MenuGrid fragment in the menu container, and
 * keeps a Bluetooth LE link to the address in Bluetooth.macAddress. onCreate builds the list,
 * shows the grid for tag "a", reads the screen size and starts ble_connect. If that link fails
 * while no address is stored and OTG mode is off, a blocking dialog offers to reconnect or quit. A
 * camera or gallery result comes back through onActivityResult, which decodes it into the static
 * pickedPicture and asks whether to sketch it. The user's answer either runs SketchFilterTask
 * first or opens ColoringActivity at once, and the static fields menuid, sketch and pickedPicture
 * carry that state across activities.
 */
package com.ralvanex.SmartPalette;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.ralvanex.SmartPalette.Adapter.ControlListAdapter;
import com.ralvanex.SmartPalette.Connect.Bluetooth;
import com.ralvanex.SmartPalette.Drawing.ColoringActivity;
import com.ralvanex.SmartPalette.FragMent.MenuGrid;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import jp.wasabeef.picasso.transformations.gpu.KuwaharaFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.SketchFilterTransformation;

public class menuview extends FragmentActivity {
    /**
     * Current menu tag, shared as a static field. onActivityResult reads "f_camera" to choose the
     * file path over the content URI and sets "d" while the sketch dialog is open.
     * SketchFilterTask later sets "ip", and a result for any other request code clears it to
     * empty.
     */
    public static String menuid="";
    public static boolean loadsave;
    /**
     * Records the answer to the sketch dialog: true when the picture goes through the filters,
     * false when it is opened unchanged.
     */
    public static boolean sketch;
    public static String prefmenu="a";
    Fragment newFragment=null;
    ListView category;
    int width, height;
    /**
     * The only request code onActivityResult acts on; camera and gallery results both arrive under
     * it and are told apart by menuid.
     */
    int REQ_CODE_GALLERY = 100;
    private AlertDialog.Builder alertDialogBuilder;
    private AlertDialog alertDialog;
    /**
     * The picked picture, held in a static field and assigned before ColoringActivity starts; on
     * the sketch path SketchFilterTask overwrites it with the filter output.
     */
    public static Bitmap pickedPicture;
    Context mContext;
    /**
     * Last decoded bitmap; it is recycled before the next decode so repeated picks don't keep old
     * pixel buffers alive.
     */
    Bitmap profilBit;
    /**
     * Subscription to the BLE notification chain; it stays null if ble_connect throws before
     * subscribe, which is why onDestroy checks it.
     */
    Disposable bleDisposable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menuview);

        category=findViewById(R.id.category);
        ArrayList<Listviewitem> list = new ArrayList<Listviewitem>();
        ControlListAdapter adapter= new ControlListAdapter(this, R.layout.controllist, list);
        category.setAdapter(adapter);
        mContext=menuview.this;
        // Each item pairs a drawable with its tag string; the order of the list.add calls below,
        // not the order of creation, sets the order in the list, with the camera entry first.
        Listviewitem itemA = new Listviewitem(R.drawable.a_icon,"a");
        Listviewitem itemE = new Listviewitem(R.drawable.e_icon,"e");
        Listviewitem itemC = new Listviewitem(R.drawable.c_icon,"c");
        Listviewitem itemB = new Listviewitem(R.drawable.b_icon,"b");
        Listviewitem itemG = new Listviewitem(R.drawable.g_icon,"g");
        Listviewitem itemH = new Listviewitem(R.drawable.h_icon,"h");
        Listviewitem itemI = new Listviewitem(R.drawable.i_icon,"i");
        Listviewitem itemJ = new Listviewitem(R.drawable.j_icon,"j");
        Listviewitem itemK = new Listviewitem(R.drawable.k_icon,"k");
        Listviewitem itemL = new Listviewitem(R.drawable.l_icon,"l");
        Listviewitem itemM = new Listviewitem(R.drawable.icon_m,"m");
        Listviewitem itemN = new Listviewitem(R.drawable.icon_n,"n");
        Listviewitem itemO = new Listviewitem(R.drawable.icon_o,"o");
        Listviewitem itemP = new Listviewitem(R.drawable.icon_p,"p");
        Listviewitem itemQ = new Listviewitem(R.drawable.icon_q,"q");
        Listviewitem itemR = new Listviewitem(R.drawable.icon_r,"r");
        Listviewitem itemT = new Listviewitem(R.drawable.icon_t,"t");
        Listviewitem itemU = new Listviewitem(R.drawable.icon_u,"u");
        Listviewitem itemV = new Listviewitem(R.drawable.icon_v,"v");
        Listviewitem itemW = new Listviewitem(R.drawable.icon_w,"w");
        Listviewitem itemX = new Listviewitem(R.drawable.icon_x,"x");
        Listviewitem itemY = new Listviewitem(R.drawable.icon_y,"y");
        Listviewitem itemZ = new Listviewitem(R.drawable.icon_z,"z");
        Listviewitem itemAb = new Listviewitem(R.drawable.icon_ab,"ab");
        Listviewitem itemAc = new Listviewitem(R.drawable.icon_ac,"ac");
        Listviewitem itemAd = new Listviewitem(R.drawable.icon_ad,"ad");
        Listviewitem itemAe = new Listviewitem(R.drawable.icon_ae,"ae");
        Listviewitem itemAf = new Listviewitem(R.drawable.icon_af,"af");
        Listviewitem itemAh = new Listviewitem(R.drawable.icon_ah,"ah");
        Listviewitem itemAi = new Listviewitem(R.drawable.icon_ai,"ai");
        Listviewitem itemAk = new Listviewitem(R.drawable.icon_ak,"ak");
        Listviewitem itemAl = new Listviewitem(R.drawable.icon_al,"al");
        Listviewitem itemAm = new Listviewitem(R.drawable.icon_am,"am");
        Listviewitem itemAo = new Listviewitem(R.drawable.icon_ao,"ao");
        Listviewitem itemAq = new Listviewitem(R.drawable.icon_aq, "aq");
        Listviewitem itemAr = new Listviewitem(R.drawable.icon_ar, "ar");
        Listviewitem itemAs = new Listviewitem(R.drawable.icon_as, "as");
        Listviewitem itemApa = new Listviewitem(R.drawable.icon_apa, "apa");
        Listviewitem itemApb = new Listviewitem(R.drawable.icon_apb, "apb");
        Listviewitem itemApc = new Listviewitem(R.drawable.icon_apc, "apc");
        Listviewitem itemApd = new Listviewitem(R.drawable.icon_apd, "apd");
        Listviewitem itemApe = new Listviewitem(R.drawable.icon_ape, "ape");
        Listviewitem itemApf = new Listviewitem(R.drawable.icon_apf, "apf");
        Listviewitem itemApg = new Listviewitem(R.drawable.icon_apg, "apg");
        Listviewitem itemAph = new Listviewitem(R.drawable.icon_aph, "aph");
        Listviewitem itemApi = new Listviewitem(R.drawable.icon_api, "api");
        Listviewitem itemAt = new Listviewitem(R.drawable.icon_at, "at");
        Listviewitem itemAy = new Listviewitem(R.drawable.icon_ay, "ay");
        Listviewitem itemAz = new Listviewitem(R.drawable.icon_az, "az");
        Listviewitem itemAu = new Listviewitem(R.drawable.icon_au, "au");
        Listviewitem itemAv = new Listviewitem(R.drawable.icon_av, "av");
        Listviewitem itemAw = new Listviewitem(R.drawable.icon_aw, "aw");
        Listviewitem itemAx = new Listviewitem(R.drawable.icon_ax, "ax");
        Listviewitem itemWb = new Listviewitem(R.drawable.wb_icon,"wb");
        Listviewitem itemIp = new Listviewitem(R.drawable.ip_icon,"ip");
        Listviewitem itemCamera = new Listviewitem(R.drawable.f_camera,"f_camera");
        list.add(itemCamera);
        list.add(itemWb);
        list.add(itemIp);
        list.add(itemAt);
        list.add(itemA);
        list.add(itemE);
        list.add(itemAy);
        list.add(itemAz);
        list.add(itemAo);
        list.add(itemApa);
        list.add(itemApb);
        list.add(itemApc);
        list.add(itemApd);
        list.add(itemApe);
        list.add(itemApf);
        list.add(itemApg);
        list.add(itemAph);
        list.add(itemApi);
        list.add(itemAq);
        list.add(itemAr);
        list.add(itemAs);
        list.add(itemC);
        list.add(itemB);
        list.add(itemG);
        list.add(itemH);
        list.add(itemI);
        list.add(itemJ);
        list.add(itemK);
        list.add(itemL);
        list.add(itemM);
        list.add(itemN);
        list.add(itemO);
        list.add(itemP);
        list.add(itemQ);
        list.add(itemR);
        list.add(itemT);
        list.add(itemU);
        list.add(itemV);
        list.add(itemW);
        list.add(itemX);
        list.add(itemY);
        list.add(itemZ);
        list.add(itemAb);
        list.add(itemAc);
        list.add(itemAd);
        list.add(itemAe);
        list.add(itemAf);
        list.add(itemAh);
        list.add(itemAi);
        list.add(itemAk);
        list.add(itemAm);
        // Shows the grid for tag "a" at start, the same tag prefmenu starts with.
        callFragment("a");
        SharedPreferences pref = getSharedPreferences("PrefName", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Screen size in pixels, read once here; onActivityResult sizes a bitmap from it.
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;

        // Any exception escaping ble_connect is swallowed, so the screen still opens without a
        // link.
        try{
            ble_connect();
        }catch(Exception e){

        }
    }
    /**
     * Opens a direct, non-auto-connect link to Bluetooth.macAddress and enables notifications on
     * one fixed characteristic. The notifications are delivered on the main thread as byte arrays.
     * Stream errors and setup exceptions follow one rule: the disconnect alert appears only when
     * no address is stored and MainActivity.otg is false. Each call stores a new subscription in
     * bleDisposable.
     */
    public void ble_connect(){
        try {
            final RxBleClient rxBleClient = RxBleClient.create(this);
            RxBleDevice device = rxBleClient.getBleDevice(Bluetooth.macAddress);
            // The first flatMap turns the connection into the notification Observable, and the
            // second flatMap, after observeOn, subscribes to it. As a result, each item reaching
            // subscribe is one notification's payload.
            bleDisposable = device.establishConnection(false)
                    .flatMap(rxBleConnection -> rxBleConnection.setupNotification(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")))
                    .doOnNext(notificationObservable -> {
                        Log.e("TAG", "DDDD: " + notificationObservable.toString());
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        });
                        thread.start();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(notificationObservable -> notificationObservable)
                    .subscribe(bytes -> {
                        // Every non-digit character is removed before logging; for example, bytes
                        // spelling "T:23.5" give "235".
                        String digits = (new String(bytes)).replaceAll("[^0-9]","");
                        Log.e("char", "bytes: " + digits);
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        });
                        thread.start();
                    }, throwable -> {
                        // runOnUiThread puts the alert on the main thread, where Android windows
                        // must be shown.
                        Log.e("notifi", "error: " + throwable);
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(Bluetooth.macAddress==null){
                                            if (MainActivity.otg == false) {
                                                Ble_disconnected_alert(mContext);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                        thread.start();
                    });
        }catch(Exception e){
            e.printStackTrace();
            // Same condition as the stream's error handler: with an address stored or OTG in use,
            // the failure is only printed.
            if(Bluetooth.macAddress==null){
                if (MainActivity.otg == false) {
                    Ble_disconnected_alert(mContext);
                }
            }
        }
    }
    /**
     * Builds a dialog that back and outside touches can't dismiss, so the user must choose.
     * Connect opens the Bluetooth settings flow when no address is known and retries ble_connect
     * otherwise; quit ends the app.
     */
    public void Ble_disconnected_alert(final Context context){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(R.string.SmartPalette_not_connect);

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.bluetooth_connect, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if(Bluetooth.macAddress==null){
                    Bluetooth.BleSetting(context);
                }else {
                    ble_connect();
                }
            }
        }).setNegativeButton(R.string.app_quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Moving the task back, finishing, and then killing the process also drops the
                // static state (menuid, pickedPicture, sketch).
                moveTaskToBack(true);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Swaps whatever fragment is in the R.id.menu container for a fresh MenuGrid built for the
     * given tag, through the framework FragmentManager. commit schedules the swap rather than
     * running it at once.
     */
    public void callFragment(String menu) {
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.replace(R.id.menu, new MenuGrid(menu));
        trans.commit();
    }

    /**
     * Row model for the category list: a drawable resource id plus the tag string naming the
     * entry. As a non-static inner class, each instance holds a reference to this activity.
     */
    public class Listviewitem{
        private int icon;
        private String Tag;

        public String getTag() {
            return Tag;
        }
        public int getIcon(){
            return icon;
        }

        public Listviewitem(int icon, String Tag){
            this.icon = icon;
            this.Tag=Tag;
        }

    }

    /**
     * Closes the link that ble_connect opened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the case where ble_connect failed before a subscription was stored.
        if (bleDisposable != null) {
            bleDisposable.dispose();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops Glide's in-memory image cache when the system reports low memory.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Glide trims its caches according to the level the system passes in.
        Glide.get(this).trimMemory(level);
    }

    /**
     * Acts only on REQ_CODE_GALLERY. On RESULT_OK it decodes the picture into pickedPicture and
     * shows the sketch dialog. A cancelled result leaves menuid unchanged. Example: camera pick,
     * menuid "f_camera", decode file, menuid "d", Yes, filters, menuid "ip", ColoringActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (requestCode == REQ_CODE_GALLERY) {
            Log.e("Camera", "1");
            Log.e("Camera",""+resultCode);
            if (resultCode ==RESULT_OK) {
                Log.e("Camera","2");
                try {
                    // Recycling before the field is overwritten frees the old pixels; the null
                    // check covers the first pick.
                    if(profilBit != null){
                        profilBit.recycle();
                    }
                    Log.e("Camera","2_1");
                    // The camera path decodes the file at ControlListAdapter.imageFilePath; every
                    // other pick is read from the content URI in the returned intent's data.
                    // BitmapFactory returns null when the data can't be decoded.
                    if(menuid.equals("f_camera")){
                        Log.e("Camera","c3");
                        profilBit = BitmapFactory.decodeFile(ControlListAdapter.imageFilePath);
                    }else{
                        Log.e("Camera","p3");
                        InputStream in = getContentResolver().openInputStream(imageReturnedIntent.getData());
                        profilBit = BitmapFactory.decodeStream(in);
                        in.close();
                    }
                    Log.e("Camera","4");
                    Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    newBitmap.eraseColor(Color.WHITE);
                    Log.e("Camera","5");
                    // From here the picture is reachable through the static field pickedPicture.
                    pickedPicture=profilBit;
                    // This intent is used only by the No button; the Yes path builds its own in
                    // SketchFilterTask.onPostExecute.
                    Intent intentForColoringActivity = new Intent(menuview.this,ColoringActivity.class);
                    intentForColoringActivity.putExtra("menuid", "ip");
                    // While the dialog is open menuid is "d"; the Yes path later sets "ip", while
                    // the No path leaves "d" even though the extra says "ip".
                    menuid= "d";
                    alertDialogBuilder = new AlertDialog.Builder(menuview.this);

                    alertDialogBuilder.setTitle(R.string.sketch);

                    alertDialogBuilder.setCancelable(false);
                    // Yes: the filtering runs in SketchFilterTask, which opens ColoringActivity
                    // when it finishes.
                    alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            sketch=true;
                            new SketchFilterTask().execute();
                            alertDialog.dismiss();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            sketch=false;
                            alertDialog.dismiss();
                            startActivity(intentForColoringActivity);
                        }
                    });

                    alertDialog = alertDialogBuilder.create();

                    // If showing the window throws, the dialog is dismissed and the error logged,
                    // so the activity keeps running.
                    try{
                        alertDialog.show();
                    }catch (Exception e){
                        alertDialog.dismiss();
                        Log.e("alertDialog",e.toString());
                    }
                } catch (Exception e) {
                    // Any failure while reading or decoding is only logged; no dialog appears and
                    // ColoringActivity is not started.
                    Log.e("Error", "menuid5: "+e);
                }
            }
        }else{
            // A result for any other request code clears menuid.
            menuid = "";
        }
    }

    /**
     * Filters pickedPicture and shows a spinner in onPreExecute, waits in the background, then
     * opens ColoringActivity on the main thread.
     */
    class SketchFilterTask extends AsyncTask<String, Void, String> {

        ProgressDialog asyncDialog = new ProgressDialog(
                menuview.this);

        @Override
        protected String doInBackground(String... arg0) {
            // Five steps of 500 ms, about 2.5 s in all. Progress is set to 0, 30, 60, 90 and 120,
            // values the spinner style doesn't display. An interrupted sleep is printed and the
            // loop goes on.
            for (int i = 0; i < 5; i++) {
                asyncDialog.setProgress(i * 30);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return "Parsing & Download OK!!!";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after the wait. It sets menuid to "ip", starts
            // ColoringActivity with the same extra as the No path, then closes the spinner.
            super.onPostExecute(result);
            Intent intentForColoringActivity = new Intent(menuview.this,ColoringActivity.class);
            intentForColoringActivity.putExtra("menuid", "ip");
            menuid= "ip";
            startActivity(intentForColoringActivity);
            asyncDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            // 프로그레스 다이얼로그 타입 설정(STYLE_HORIZONTAL 는 막대형태)
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // 프로그레스 다이얼로그 메시지 설정
            asyncDialog.setMessage(getResources().getString(R.string.trans));
            // Turn the picked image into a sketch-like drawing
            pickedPicture = (new SketchFilterTransformation(menuview.this)).transform(pickedPicture);
            // The sketch output is fed into a Kuwahara filter. Both transforms run on the main
            // thread before the spinner is shown, so the screen stays frozen until they finish.
            pickedPicture = (new KuwaharaFilterTransformation(menuview.this, 3)).transform(pickedPicture);
            // 프로그레스 다이얼로그 표시
            asyncDialog.show();
            super.onPreExecute();
        }
    }
}
