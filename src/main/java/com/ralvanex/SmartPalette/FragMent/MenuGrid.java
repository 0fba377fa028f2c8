/*
 * Shows one category of coloring thumbnails in a grid, opens a picture from it on tap, and counts
 * each tap in a Firebase Realtime Database node for the current month. onCreateView opens the APK
 * expansion archive into the static zipfile and then calls Get_itemList, which decodes and scales
 * that menu's scene thumbnails from the archive. It also picks a title and a page size for the
 * menu id, splits the thumbnails into pages and gives only the first page to the adapter. A tap
 * records the menu in menuview.prefmenu and increments the tap counter. Menu "a" and menu "e"
 * first show a detail dialog, and menu "e" also plays a narration clip through i_sound. Every
 * other menu goes straight to ColoringActivity. The archive handle, the page size, the thumbnail
 * prefix and the sound player with its toggle are static, so every instance shares them.
 */
package com.ralvanex.SmartPalette.FragMent;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.ralvanex.SmartPalette.Adapter.MenuGridAdapter;
import com.ralvanex.SmartPalette.Drawing.ColoringActivity;
import com.ralvanex.SmartPalette.MainActivity;
import com.ralvanex.SmartPalette.R;
import com.ralvanex.SmartPalette.Utils.Constant;
import com.ralvanex.SmartPalette.menuview;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment whose state is rebuilt on each onCreateView call. Only arr_grid_list keeps growing
 * across calls, because each call appends more pages to it.
 */
public class MenuGrid extends Fragment {
    /**
     * Root reference of the realtime database, set in the constructor. addDatabase builds each
     * counter path from it.
     */
    private DatabaseReference mDatabase;
    /**
     * menuId holds the same string as lastpage. It selects the title, the thumbnail set and the
     * click behaviour, and it is also sent to ColoringActivity as the "menuid" extra.
     */
    String menuId, lastpage;
    /**
     * Number of archive entries the most recent Get_itemList call tried to load, which is also the
     * length of the array it allocated. It is static and shared by all instances.
     */
    public static int end_loop;
    /**
     * Expansion archive opened in onCreateView. Get_itemList and both dialogs read their images
     * from it, so it must be opened before any of them run.
     */
    public static ZipResourceFile zipfile;
    /**
     * File-name prefix of the thumbnail entries, chosen by Get_itemList, for example "thumbs_c"
     * for menu "c".
     */
    public static String th;
    GridView gridView;
    TextView title_t;
    /**
     * arr_items receives the bitmaps Get_itemList decodes, and arr_items_array ends up pointing to
     * the same array. onCreateView clears both after item_list has taken that array.
     */
    Bitmap[] item_list, arr_items_array, it, arr_items;
    File filePath;
    public static SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.getDefault());
    /**
     * Page size used when the thumbnails are split into grid pages. onCreateView resets it to 0
     * and then sets it from the menu id.
     */
    public static int itemcount = 0;
    /**
     * Single narration player shared by all instances. It starts as an empty player so that the
     * first release() in i_sound has an object to release.
     */
    static MediaPlayer soundPlayer = new MediaPlayer();
    /**
     * Gate that lets a narration clip start only when no clip is playing. It is copied once from
     * MainActivity.SoundToggle when the class is initialized. After that, playback sets it to
     * false, and completion, error, dialog dismissal and the dialog's positive button set it back
     * to true.
     */
    static boolean sound_toggle = MainActivity.SoundToggle;
    /**
     * One entry per page of thumbnails. onCreateView only ever shows the entry at index 0.
     */
    ArrayList<MenuItems> arr_grid_list = new ArrayList<>();

    /**
     * One page of thumbnails. In the shown code every page is created with id 0, and res_id holds
     * the page's bitmaps, which can include nulls in trailing slots.
     */
    public class MenuItems {
        public int id;
        public Bitmap[] res_id;
        public MenuItems(int id, Bitmap[] res_id){
            this.id = id;
            this.res_id = res_id;
        }
        public int getId(){
            return id;
        }
        public Bitmap[] getRes_id(){
            return res_id;
        }
        public void setId(int id){
            this.id = id;
        }
        public void setRes_id(Bitmap[] res_id){
            this.res_id = res_id;
        }
    }
    /**
     * Defaults to the "a" menu. The system recreates the fragment through this constructor.
     */
    public MenuGrid() {
        // An instance recreated without arguments therefore shows the "a" menu, whatever menu was
        // open before.
        this("a");
    }

    /**
     * Connects mDatabase; the click handler's addDatabase call depends on it.
     */
    public MenuGrid(String lastpage_) {
        lastpage = lastpage_;
        // The two fields start out equal. menuId drives the behaviour, and lastpage is only logged
        // at the end of onCreateView.
        menuId = lastpage;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout without attaching it, because the fragment manager adds the returned
        // view to the container.
        View view = inflater.inflate(R.layout.menu, container, false);
        title_t = view.findViewById(R.id.Title);
        try {
            // Opens the expansion zip for the given main and patch version arguments. On
            // IOException the trace is printed and the static zipfile keeps its previous value,
            // which every later archive read relies on.
            zipfile = APKExpansionSupport.getAPKExpansionZipFile(view.getContext(), 114, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Must run after the archive is opened, because Get_itemList reads every thumbnail through
        // zipfile.
        item_list = Get_itemList(menuId);
        // Clears the page size and the working arrays before the menu-specific branch sets them
        // again for this view.
        itemcount = 0;
        arr_items = null;
        arr_items_array = null;
        if (menuId == "a") {
            title_t.setText("Famous Painting");
            itemcount = 27;
        } else if (menuId == "e") {
            title_t.setText("English");
            itemcount = 80;
        } else if (menuId == "c") {
            title_t.setText("Animal");
            itemcount = 82;
        } else if (menuId == "b") {
            title_t.setText("Beauty of Korea");
            itemcount = 36;
        } else if (menuId == "g") {
            title_t.setText("Allu");
            itemcount = 40;
        } else if (menuId == "h") {
            title_t.setText("Nori");
            itemcount = 17;
        } else if (menuId == "i") {
            title_t.setText("DOG");
            itemcount = 31;
        } else if (menuId == "j") {
            title_t.setText("CAT");
            itemcount = 51;
        } else if (menuId == "k") {
            title_t.setText("DINOSAUR");
            itemcount = 35;
        } else if (menuId == "l") {
            title_t.setText("Automobile");
            itemcount = 15;
        } else if (menuId == "m") {
            title_t.setText("Girl");
            itemcount = 36;
        } else if (menuId == "n") {
            title_t.setText("Robot");
            itemcount = 25;
        } else if (menuId == "o") {
            title_t.setText("Alphabet");
            itemcount = 60;
        } else if (menuId == "p") {
            title_t.setText("Flower");
            itemcount = 33;
        } else if (menuId == "q") {
            title_t.setText("Girl");
            itemcount = 25;
        } else if (menuId == "r") {
            title_t.setText("Sea Life");
            itemcount = 36;
        } else if (menuId == "s") {
            title_t.setText("Weather");
            itemcount = 16;
        } else if (menuId == "t") {
            title_t.setText("Halloween");
            itemcount = 49;
        } else if (menuId == "u") {
            title_t.setText("Christmas Card");
            itemcount = 34;
        } else if (menuId == "v") {
            title_t.setText("Christmas");
            itemcount = 51;
        } else if (menuId == "w") {
            title_t.setText("Spring Flowers");
            itemcount = 24;
        } else if (menuId == "x") {
            title_t.setText("Summer Flowers");
            itemcount = 19;
        } else if (menuId == "y") {
            title_t.setText("Autumn Flowers");
            itemcount = 5;
        } else if (menuId == "z") {
            title_t.setText("Winter Flowers");
            itemcount = 24;
        } else if (menuId == "aa") {
            title_t.setText("Autumn Flowers");
            itemcount = 10;
        } else if (menuId == "ab") {
            title_t.setText("Bird");
            itemcount = 20;
        } else if (menuId == "ac") {
            title_t.setText("Insect");
            itemcount = 24;
        } else if (menuId == "ad") {
            title_t.setText("Monster");
            itemcount = 24;
        } else if (menuId == "ae") {
            title_t.setText("Cute car");
            itemcount = 18;
        } else if (menuId == "af") {
            title_t.setText("Game Character");
            itemcount = 24;
        } else if (menuId == "ag") {
            title_t.setText("Fairytale");
            itemcount = 24;
        } else if (menuId == "ah") {
            title_t.setText("Vegetable");
            itemcount = 13;
        } else if (menuId == "ai") {
            title_t.setText("Japan Yokai");
            itemcount = 21;
        } else if (menuId == "aj") {
            title_t.setText("Legendary Monster");
            itemcount = 24;
        } else if (menuId == "ak") {
            title_t.setText("Vegetable");
            itemcount = 5;
        } else if (menuId == "al") {
            title_t.setText("Character Food");
            itemcount = 24;
        } else if (menuId == "am") {
            title_t.setText("Reptile");
            itemcount = 24;
        } else if (menuId == "ao") {
            title_t.setText("\ud504\ub80c\uc988\ube44 \uce90\ub9ad\ud130");
            itemcount = 9;
        } else if (menuId == "apa") {
            title_t.setText("\uc2e0\ub370\ub810\ub77c");
            itemcount = 12;
        } else if (menuId == "apb") {
            title_t.setText("\ube68\uac04\ubaa8\uc790");
            itemcount = 11;
        } else if (menuId == "apc") {
            title_t.setText("\ud574\uc640\ubc14\ub78c");
            itemcount = 7;
        } else if (menuId == "apd") {
            title_t.setText("\uac1c\ubbf8\uc640 \ubc30\uc9f1\uc774");
            itemcount = 7;
        } else if (menuId == "ape") {
            title_t.setText("\uae08\ub3c4\ub07c \uc740\ub3c4\ub07c");
            itemcount = 8;
        } else if (menuId == "apf") {
            title_t.setText("\uc544\uae30\ub3fc\uc9c0 \uc0bc\ud615\uc81c");
            itemcount = 10;
        } else if (menuId == "apg") {
            title_t.setText("\ud574\uc640 \ub2ec\uc774 \ub41c \uc624\ub204\uc774");
            itemcount = 12;
        } else if (menuId == "aph") {
            title_t.setText("\uacac\uc6b0\uc640 \uc9c1\ub140");
            itemcount = 8;
        } else if (menuId == "api") {
            title_t.setText("\ud1a0\ub07c\uc640 \uac70\ubd81\uc774");
            itemcount = 7;
        } else if (menuId == "aq") {
            title_t.setText("\uc138\uacc4");
            itemcount = 14;
        } else if (menuId == "ar") {
            title_t.setText("\uae30\ud0c0");
            itemcount = 12;
        } else if (menuId == "as") {
            title_t.setText("\ubd80\uc0b0\uad00\uad11\uc9c0");
            itemcount = 29;
        } else if (menuId == "at") {
            title_t.setText("\ud0dc\uad8c\ub3c4");
            itemcount = 9;
        } else if (menuId == "au") {
            title_t.setText("\uc721\uc2dd\uacf5\ub8e1");
            itemcount = 52;
        } else if (menuId == "av") {
            title_t.setText("\ucd08\uc2dd\uacf5\ub8e1");
            itemcount = 76;
        } else if (menuId == "aw") {
            title_t.setText("\uc7a1\uc2dd\uacf5\ub8e1");
            itemcount = 16;
        } else if (menuId == "ax") {
            title_t.setText("\uae30\ud0c0 \ud654\uc11d \uc0dd\ubb3c");
            itemcount = 59;
        } else if (menuId == "ay") {
            title_t.setText("\uc74c\uc545\uc5f0\uc8fc \ub3d9\ubb3c");
            itemcount = 11;
        } else if (menuId == "az") {
            title_t.setText("\uc545\uae30");
            itemcount = 24;
        } else {
            // Any menu id not listed above uses a single page that holds every loaded thumbnail.
            itemcount = item_list.length;
        }

        // Split the thumbnails into pages of itemcount entries each
        for(int j = 0; j < item_list.length; ) {
            // Each page gets exactly itemcount slots. For example, menu "c" loads up to 84
            // thumbnails with an itemcount of 82, so this produces one full page of 82 and a
            // second page with slots 0 and 1 filled and 80 slots left null.
            int itemsOnePage = itemcount;
            if (menuId != "e" || j != itemsOnePage) {
                if (menuId == "a" && j == itemcount) {
                    itemsOnePage = itemcount;
                }
            }
            Bitmap[] page = new Bitmap[itemsOnePage];
            for(int i = 0; i < itemsOnePage; i++, j++){
                // Keeps the last page from reading past the end of item_list. Its unused slots
                // stay null, and j still advances so the outer loop ends.
                if (j < item_list.length) {
                    page[i] = item_list[j];
                }
            }
            // Pages are appended to a field, so the page built for this view is not the only entry
            // in the list if onCreateView has run before on the same instance.
            arr_grid_list.add(new MenuItems(0, page));
        }
        // Only the intrinsic height of this drawable is used, as a base for the thumbnail size
        // when the screen-size flag is off.
        Drawable thumb = getResources().getDrawable(R.drawable.thumbs_a01);
        int dimen_th = thumb.getIntrinsicHeight();
        // The base is either the configured grid item size or the drawable height, scaled by 0.089
        // and truncated to an int. For example, a 1000 px base gives 89.
        dimen_th = (int) (Constant.DIFF_SCREEN_SIZE ? Constant.SIZE.GRIDVIEW_ITEM_SIZE *0.089 : dimen_th*0.089);

        gridView = view.findViewById(R.id.gridVie);

        // Horizontal padding of 80 raw pixels, not density-scaled, on each side of the grid.
        gridView.setPadding(80,0, 80,0);
        gridView.setGravity(Gravity.CENTER);
        gridView.computeScroll();
        // The size passed to the adapter is dimen_th minus half and a fifth of it, both in integer
        // division. With dimen_th = 89 this is 89 - (44 + 17) = 28, and with 100 it is 100 - (50 +
        // 20) = 30.
        gridView.setAdapter(new MenuGridAdapter(view.getContext(), arr_grid_list.get(0).getRes_id(), (dimen_th - (dimen_th/2 + dimen_th/5))));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        // An empty StateListDrawable draws nothing, so pressed or selected cells show no
        // highlight.
        gridView.setSelector(new StateListDrawable());

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // Records the menu in menuview.prefmenu before any dialog or activity opens.
                menuview.prefmenu = menuId;
                // Builds the 1-based, two-digit item number, so position 0 gives "01" and position
                // 9 gives "10".
                final String fileName = String.format("%02d", position + 1);
                // The tap is counted before the menu is checked, so every tap is counted,
                // including taps whose dialog is later cancelled.
                addDatabase(menuId, fileName);
                if (menuId == "a") {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                    dlg.setCancelable(false);
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    // Inflated with a null parent because the builder hosts the view inside the
                    // dialog.
                    View v1 = inflater.inflate(R.layout.a_dialog, null);
                    dlg.setView(v1);
                    String[] dialog_title = getResources().getStringArray(R.array.a);
                    String[] dialog_text = getResources().getStringArray(R.array.a1);
                    ImageView grid_images = v1.findViewById(R.id.thumbs_image);
                    Drawable d = null;
                    try {
                        DecimalFormat formatter = new DecimalFormat("00");
                        // Loads the dialog header for the tapped picture from the archive, for
                        // example "header/dialog_header_a_03.png" for position 2. Exceptions are
                        // only logged here.
                        d = Drawable.createFromStream(zipfile.getInputStream("header/dialog_header_a_" + formatter.format(position + 1) + ".png"), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                    Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                    grid_images.setImageDrawable(bitmapDrawable);
                    final TextView textview = v1.findViewById(R.id.dialog_text_view);
                    final TextView textview2 = v1.findViewById(R.id.dialog_contents_view);
                    // Both string arrays are indexed by grid position, so entry k in each must
                    // describe the picture at position k.
                    textview.setText(dialog_title[position]);
                    textview2.setText(dialog_text[position]);
                    textview2.setMovementMethod(new ScrollingMovementMethod());
                    // The positive button opens the picture itself. Cancelling the dialog leaves
                    // the user on the grid.
                    dlg.setPositiveButton(getResources().getText(R.string.dialog_next).toString(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The activity receives the menu id and the 0-based position, which
                            // together identify the picture.
                            Intent intent = new Intent(getView().getContext(), ColoringActivity.class);
                            intent.putExtra("menuid", menuId);
                            intent.putExtra("position", position);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            Log.e(getClass() + "", "position: " + position);
                        }
                    });
                    // This later call is the one in effect when show() runs, so the dialog can be
                    // cancelled by tapping outside it or pressing back.
                    dlg.setCancelable(true);
                    dlg.show();
                } else if (menuId == "e") {
                    // Formats the 1-based number of the archive image for this position, for
                    // example 4 becomes "04".
                    DecimalFormat formatter = new DecimalFormat("00");
                    AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                    View v1 = inflater.inflate(R.layout.dialog_view_divo, null);
                    ImageView grid_images = v1.findViewById(R.id.thumbs_image);
                    ImageView ic_speaker = v1.findViewById(R.id.ic_speaker);
                    TextView n_text = v1.findViewById(R.id.english_divo_textview);
                    String[] text_array = getResources().getStringArray(R.array.english_divo_array);
                    String[] text_color_array = getResources().getStringArray(R.array.english_divo_color);
                    // Plays the narration as soon as the dialog is built, but only if no earlier
                    // clip is still holding the gate closed.
                    if (sound_toggle) {
                        i_sound(position);
                    }
                    // Opening the picture reopens the sound gate so that the next dialog can play
                    // its clip.
                    dlg.setPositiveButton(getResources().getText(R.string.dialog_next).toString(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getView().getContext(), ColoringActivity.class);
                            intent.putExtra("menuid", menuId);
                            intent.putExtra("position", position);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            Log.e(getClass() + "", "position: " + position);
                            // Reopens the gate when leaving for the coloring screen, in case the
                            // clip was still playing.
                            sound_toggle = true;
                        }
                    });
                    dlg.setView(v1);
                    dlg.setCancelable(true);
                    // Closing the dialog by any route releases the shared player and reopens the
                    // gate, so the next clip can start.
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            soundPlayer.release();
                            sound_toggle = true;
                        }
                    });
                    InputStream temp = null;
                    // The English text and its color string come from parallel arrays indexed by
                    // position. Color.parseColor throws on a string it cannot parse.
                    n_text.setText(text_array[position]);
                    n_text.setTextColor(Color.parseColor(text_color_array[position]));
                    // The speaker icon replays the clip for the same position, but only while the
                    // gate is open.
                    ic_speaker.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sound_toggle) {
                                i_sound(position);
                            }
                        }
                    });
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    // Reads the same scene thumbnail that the grid shows, for example
                    // "scene/thumbs_e07.png" for position 6.
                    try {temp = zipfile.getInputStream("scene/thumbs_e" + formatter.format(position + 1) + ".png");} catch (IOException e) {e.printStackTrace();}
                    Drawable d = Drawable.createFromStream(temp, null);
                    try {temp.close();} catch (Exception e) {e.printStackTrace();}
                    Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                    int screen_width = dm.widthPixels;
                    int screen_height = dm.heightPixels;
                    // Trims 5 percent from each edge. For a 400 x 300 image this starts at (20,
                    // 15) and keeps a 360 x 270 region.
                    Bitmap result = Bitmap.createBitmap(bitmap , (int)(bitmap.getWidth()*0.05), (int)(bitmap.getHeight()*0.05) ,(int) (bitmap.getWidth() - bitmap.getWidth()*0.1), (int)(bitmap.getHeight() - bitmap.getHeight()*0.1)) ;
                    grid_images.setImageBitmap(result);

                    dlg.setCancelable(true);
                    dlg.create();
                    dlg.show();
                } else {
                    // Menus other than "a" and "e" skip the dialog and open the picture straight
                    // away.
                    Intent intent = new Intent(getView().getContext(), ColoringActivity.class);
                    intent.putExtra("menuid", menuId);
                    intent.putExtra("position", position);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    Log.e(getClass() + "", "position: " + position);

                }
            }
            // Adds one to the monthly tap count of a single picture, under
            // select_itmes2/<month>/category_<menuId>/<menuId><fileName>/count. For example, menu
            // "c" at position 4 updates node "c05".
            private void addDatabase(final String menuId, String fileName) {
                Date date = Calendar.getInstance().getTime();
                // The month key depends on the device's default locale, so devices with different
                // locales write counts under different month keys.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월", Locale.getDefault());
                String month = sdf.format(date);
                // A transaction is used so that taps from many devices are added together and none
                // overwrites another's increment.
                mDatabase.child("select_itmes2").child(month).child("category_"+menuId).child(menuId+fileName).child("count").runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        try {
                            // A missing node reads as null and becomes 1. An existing value of 6
                            // becomes 7.
                            Integer result = mutableData.getValue(Integer.class);
                            if(result == null){
                                mutableData.setValue(1);
                            }
                            else {
                                result = result + 1;
                                mutableData.setValue(result);
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                        // Always reports success. If reading the value threw, the data is
                        // committed as it was read, and the completion callback ignores the
                        // outcome.
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                    }
                });
            }
        });
        Log.e("Position", "posi: " + lastpage);
        return view;
    }

    /**
     * Loads up to end_loop thumbnails for menu n from the archive, each scaled to 350 x 252.
     * Successful loads are packed at the front of the array, and any that fail leave null slots at
     * the end.
     */
    public Bitmap[] Get_itemList(String n) {
        // Asks the runtime to collect garbage before a batch of bitmaps is allocated.
        System.gc();
        // Default count. Every branch below sets its own count anyway.
        end_loop = 7;
        Log.e("Get_itemList", ""+n);
        if (n == "e") {
            th = "thumbs_e";
            end_loop = 80;
            arr_items = new Bitmap[end_loop];
        } else if (n == "c") {
            th = "thumbs_c";
            end_loop = 84;
            arr_items = new Bitmap[end_loop];
        } else if (n == "b") {
            th = "thumbs_b";
            end_loop = 36;
            arr_items = new Bitmap[end_loop];
        } else if (n == "g") {
            th = "thumbs_g";
            end_loop = 40;
            arr_items = new Bitmap[end_loop];
        } else if (n == "h") {
            th = "thumbs_h";
            end_loop = 17;
            arr_items = new Bitmap[end_loop];
        } else if (n == "f") {
            // Menus "f" and "d", as well as every unlisted menu in the final else, use the
            // "thumbs_a" prefix. "f" and "d" load 36 entries and the final else loads 27.
            th = "thumbs_a";
            end_loop = 36;
            arr_items = new Bitmap[end_loop];
        } else if (n == "d") {
            th = "thumbs_a";
            end_loop = 36;
            arr_items = new Bitmap[end_loop];
        } else if (n == "i") {
            th = "thumbs_i";
            end_loop = 50;
            arr_items = new Bitmap[end_loop];
        } else if (n == "j") {
            th = "thumbs_j";
            end_loop = 51;
            arr_items = new Bitmap[end_loop];
        } else if (n == "k") {
            th = "thumbs_k";
            end_loop = 35;
            arr_items = new Bitmap[end_loop];
        } else if (n == "l") {
            th = "thumbs_l";
            end_loop = 40;
            arr_items = new Bitmap[end_loop];
        } else if (n == "m") {
            th = "thumbs_m";
            end_loop = 36;
            arr_items = new Bitmap[end_loop];
        } else if (n == "n") {
            th = "thumbs_n";
            end_loop = 25;
            arr_items = new Bitmap[end_loop];
        } else if (n == "o") {
            th = "thumbs_o";
            end_loop = 60;
            arr_items = new Bitmap[end_loop];
        } else if (n == "p") {
            th = "thumbs_p";
            end_loop = 33;
            arr_items = new Bitmap[end_loop];
        } else if (n == "q") {
            th = "thumbs_q";
            end_loop = 25;
            arr_items = new Bitmap[end_loop];
        } else if (n == "r") {
            th = "thumbs_r";
            end_loop = 36;
            arr_items = new Bitmap[end_loop];
        } else if (n == "s") {
            th = "thumbs_s";
            end_loop = 16;
            arr_items = new Bitmap[end_loop];
        } else if (n == "t") {
            th = "thumbs_t";
            end_loop = 49;
            arr_items = new Bitmap[end_loop];
        } else if (n == "u") {
            th = "thumbs_u";
            end_loop = 34;
            arr_items = new Bitmap[end_loop];
        } else if (n == "v") {
            th = "thumbs_v";
            end_loop = 52;
            arr_items = new Bitmap[end_loop];
        } else if (n == "v") {
            th = "thumbs_v";
            end_loop = 52;
            arr_items = new Bitmap[end_loop];
        } else if (n == "w") {
            th = "thumbs_w";
            end_loop = 25;
            arr_items = new Bitmap[end_loop];
        } else if (n == "x") {
            th = "thumbs_x";
            end_loop = 20;
            arr_items = new Bitmap[end_loop];
        } else if (n == "y") {
            th = "thumbs_y";
            end_loop = 6;
            arr_items = new Bitmap[end_loop];
        } else if (n == "z") {
            th = "thumbs_z";
            end_loop = 25;
            arr_items = new Bitmap[end_loop];
        } else if (n == "aa") {
            th = "thumbs_aa";
            end_loop = 10;
            arr_items = new Bitmap[end_loop];
        } else if (n == "ab") {
            th = "thumbs_ab";
            end_loop = 21;
            arr_items = new Bitmap[end_loop];
        } else if (n == "ac") {
            th = "thumbs_ac";
            end_loop = 25;
            arr_items = new Bitmap[end_loop];
        } else if (n == "ad") {
            th = "thumbs_ad";
            end_loop = 25;
            arr_items = new Bitmap[end_loop];
        } else if (n == "ae") {
            th = "thumbs_ae";
            end_loop = 19;
            arr_items = new Bitmap[end_loop];
        } else if (n == "af") {
            th = "thumbs_af";
            end_loop = 25;
            arr_items = new Bitmap[end_loop];
        } else if (n == "ag") {
            th = "thumbs_ag";
            end_loop = 25;
            arr_items = new Bitmap[end_loop];
        } else if (n == "ah") {
            th = "thumbs_ah";
            end_loop = 13;
            arr_items = new Bitmap[end_loop];
        } else if (n == "ai") {
            th = "thumbs_ai";
            end_loop = 22;
            arr_items = new Bitmap[end_loop];
        } else if (n == "aj") {
            th = "thumbs_aj";
            end_loop = 25;
            arr_items = new Bitmap[end_loop];
        } else if (n == "ak") {
            th = "thumbs_ak";
            end_loop = 6;
            arr_items = new Bitmap[end_loop];
        } else if (n == "al") {
            th = "thumbs_al";
            end_loop = 25;
            arr_items = new Bitmap[end_loop];
        } else if (n == "am") {
            th = "thumbs_am";
            end_loop = 25;
            arr_items = new Bitmap[end_loop];
        } else if (n == "an") {
            th = "thumbs_an";
            end_loop = 52;
            arr_items = new Bitmap[end_loop];
        } else if (n == "ao") {
            th = "thumbs_ao";
            end_loop = 9;
            arr_items = new Bitmap[end_loop];
        } else if (n == "apa") {
            th = "thumbs_apa";
            end_loop = 12;
            arr_items = new Bitmap[end_loop];
        } else if (n == "apb") {
            th = "thumbs_apb";
            end_loop = 11;
            arr_items = new Bitmap[end_loop];
        } else if (n == "apc") {
            th = "thumbs_apc";
            end_loop = 7;
            arr_items = new Bitmap[end_loop];
        } else if (n == "apd") {
            th = "thumbs_apd";
            end_loop = 7;
            arr_items = new Bitmap[end_loop];
        } else if (n == "ape") {
            th = "thumbs_ape";
            end_loop = 8;
            arr_items = new Bitmap[end_loop];
        } else if (n == "apf") {
            th = "thumbs_apf";
            end_loop = 10;
            arr_items = new Bitmap[end_loop];
        } else if (n == "apg") {
            th = "thumbs_apg";
            end_loop = 12;
            arr_items = new Bitmap[end_loop];
        } else if (n == "aph") {
            th = "thumbs_aph";
            end_loop = 8;
            arr_items = new Bitmap[end_loop];
        } else if (n == "api") {
            th = "thumbs_api";
            end_loop = 7;
            arr_items = new Bitmap[end_loop];
        } else if (n == "aq") {
            th = "thumbs_aq";
            end_loop = 14;
            arr_items = new Bitmap[end_loop];
        } else if (n == "ar") {
            th = "thumbs_ar";
            end_loop = 12;
            arr_items = new Bitmap[end_loop];
        } else if (n == "as") {
            th = "thumbs_as";
            end_loop = 29;
            arr_items = new Bitmap[end_loop];
        } else if (n == "at") {
            th = "thumbs_at";
            end_loop = 9;
            arr_items = new Bitmap[end_loop];
        } else if (n == "au") {
            th = "thumbs_au";
            end_loop = 48;
            arr_items = new Bitmap[end_loop];
        } else if (n == "av") {
            th = "thumbs_av";
            end_loop = 72;
            arr_items = new Bitmap[end_loop];
        } else if (n == "aw") {
            th = "thumbs_aw";
            end_loop = 16;
            arr_items = new Bitmap[end_loop];
        } else if (n == "ax") {
            th = "thumbs_ax";
            end_loop = 59;
            arr_items = new Bitmap[end_loop];
        } else if (n == "ay") {
            th = "thumbs_ay";
            end_loop = 11;
            arr_items = new Bitmap[end_loop];
        } else if (n == "az") {
            th = "thumbs_az";
            end_loop = 24;
            arr_items = new Bitmap[end_loop];
        } else {
            th = "thumbs_a";
            end_loop = 27;
            arr_items = new Bitmap[end_loop];
        }
        int i = 0;
        // Entry numbers are 1-based and two-digit, so for th = "thumbs_c" the loop reads
        // "scene/thumbs_c01.png" through "scene/thumbs_c84.png".
        for (int e = 1; e <= end_loop; e++) {
            try {
                InputStream inputStream = zipfile.getInputStream("scene/"+th + new DecimalFormat("00").format(e) + ".png");
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

                // Scales each thumbnail to a fixed 350 x 252 with filtering, whatever the source
                // size.
                arr_items[i] = Bitmap.createScaledBitmap(bitmap, 350, 252, true);
                // i only advances after a successful decode and scale. When an entry fails, the
                // next success fills its slot, so the packed images can sit at a lower index than
                // their file number.
                i = i + 1;
            } catch (Exception ar) {
                // Any failure, including a missing entry or a failed decode, is logged and that
                // number is skipped. The loop continues with the next number.
                Log.e("autosave", "autosave: " + ar);
            }
        }
        // The field and the returned value refer to the same array.
        arr_items_array = arr_items;
        return arr_items_array;
    }

    /**
     * Plays the narration clip for the English menu item at the given 0-based position, using a
     * raw resource chosen from the item number and the system locale.
     */
    public void i_sound(final int position){
        // Converts the position to the 1-based clip number used in the resource names.
        int j = position + 1;
        // The player being replaced is released first; create() below returns a new one.
        soundPlayer.release();
        Log.e("isound", "Locale: " + Resources.getSystem().getConfiguration().locale);
        // A system locale of exactly "ko_KR" selects the clips without a suffix. Every other
        // locale uses the clips ending in "_en".
        if ("ko_KR".equals(Resources.getSystem().getConfiguration().locale.toString())) {
            // Pads the number to three digits. Positions 0 to 8 give j = 1 to 9 and "sound_e001"
            // to "sound_e009", and position 11 gives j = 12 and "sound_e012".
            if (position <= 8) {
                soundPlayer = MediaPlayer.create(getView().getContext(), Uri.parse("android.resource://com.ralvanex.SmartPalette/raw/sound_e00" + j));
            } else {
                soundPlayer = MediaPlayer.create(getView().getContext(), Uri.parse("android.resource://com.ralvanex.SmartPalette/raw/sound_e0" + j));
            }
        } else {
            // Uses the same padding rule with the "_en" suffix, so position 3 gives
            // "sound_e004_en".
            if (position <= 8) {
                soundPlayer = MediaPlayer.create(getView().getContext(), Uri.parse("android.resource://com.ralvanex.SmartPalette/raw/sound_e00" + j + "_en"));
            } else {
                soundPlayer = MediaPlayer.create(getView().getContext(), Uri.parse("android.resource://com.ralvanex.SmartPalette/raw/sound_e0" + j + "_en"));
            }

        }

        // Reopens the gate when the clip ends. This listener is replaced by the one set at the end
        // of the method.
        soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                sound_toggle = true;
            }
        });
        // Closes the gate before starting, so a tap on the speaker during playback does not start
        // a second clip.
        if (sound_toggle) {
            sound_toggle = false;
            soundPlayer.start();
        }
        // Starts the player again from its prepared callback, if that callback runs.
        soundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.start();
            }
        });
        // On a playback error the player is stopped and released and the gate is reopened.
        // Returning true marks the error as handled, so the completion listener is not called for
        // it.
        soundPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int arg1, int arg2) {
                try {
                    player.stop();
                    player.release();
                    sound_toggle = true;
                } catch (Exception e) {
                    Log.e("", "Error: " + e);
                }
                return true;
            }
        });
        // Replaces the earlier completion listener. It both releases the finished player and
        // reopens the gate, so the next i_sound call releases a player that has already been
        // released.
        soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                arg0.release();
                sound_toggle = true;
            }
        });
    }
}
