/*
 * Backs a grid of app cells in one of two modes fixed at construction: installed packages held as
 * PackageInfo objects, or a history of uninstalled apps held as package names. A history entry's
 * label, version, icon path and dates are read from SharedPreferences under keys ending in its
 * index in allObjectUninstall. Each mode keeps a full list and a shown list. filter rebuilds the
 * shown list from the full one and deselects whatever it drops, and sort reorders the shown list
 * and saves the choice. getView binds cells from the shown list and, for installed apps, wires a
 * tap that toggles batch selection on the owning activity and totals selected sizes through
 * addsizes and calcsize.
 */
package com.ellanor.uninstaller.frontend;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellanor.uninstaller.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * List state lives here, while selection state and the preferences handle live on the activity
 * passed in; context.sharedPref must already be set when the constructor runs, because the saved
 * sort key is read from it before this class reopens the file.
 */
public class GridItemAdapter extends BaseAdapter {

    /**
     * sort writes toString of the chosen key under savedsortby, and the constructor matches that
     * text back ignoring case.
     */
    public enum SortBy {
        Name,
        Date,
        Size
    }
    private String[] mobileValues;
    gridviewmainclass context;
    int layoutResourceId;
    SharedPreferences sharedPref ;
    /**
     * Name of the preferences file that getView and sort reopen and assign back into
     * context.sharedPref each time.
     */
    String MyPREFERENCES ="Revo7012" ;
    /**
     * Installed mode's full list; it is the caller's list itself, so sort reorders it in place.
     */
    List<PackageInfo> allObjects;
    /**
     * Filtered copy of allObjects; getView, getCount and getItem index into it.
     */
    List<PackageInfo> shownObjects;
    /**
     * History mode's package names; index j here is the suffix of the deselect_* preference keys,
     * and the adapter never reorders this list, so those indices keep matching.
     */
    List<String> allObjectUninstall;
    List<String> allrunugapps;
    /**
     * Filtered and possibly sorted copy of allObjectUninstall that the grid shows.
     */
    List<String> showObjectUninstall;
    /**
     * Maps a shown position to its index in allObjectUninstall and is what getItem returns; filter
     * fills it in order, getView rewrites the slot of each position it binds, and sort does not
     * touch it.
     */
    int[] showObjectUninstallpostion;
    /**
     * True selects history mode for the adapter's lifetime.
     */
    Boolean myuninstalled;

    /**
     * Lowercased last query, empty when none; getView highlights it in labels.
     */
    private String filterString;
    private PackageManager packageManager;
    /**
     * Together with sortedAscending, decides whether repeating the same sort flips its direction.
     */
    public SortBy lastSortedBy;
    private boolean sortedAscending;

    /**
     * Only the list for the chosen mode is created and the other stays null, so getCount, getItem,
     * filter and sort branch on myuninstalled before touching either. The direction applied at
     * creation comes from sortedAscending inside sort; the savedasceding value read here is only
     * logged.
     */
    public GridItemAdapter(gridviewmainclass context, int layoutResourceId, List<PackageInfo> data, Boolean isSortedOnCreate,Boolean setting,List<String> setting2) {
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        if (setting){
            allObjectUninstall = setting2;
            showObjectUninstall = new ArrayList<String>(allObjectUninstall);
            // Identity mapping to begin with: three history entries give {0, 1, 2}.
            showObjectUninstallpostion= new int[allObjectUninstall.size()];
            for (int i=0;i<allObjectUninstall.size();i++)showObjectUninstallpostion[i]=i;
        }else {
            allObjects = data;
            shownObjects = new ArrayList<PackageInfo>(allObjects);
        }
        myuninstalled=setting;
        filterString = "";

        packageManager = context.getPackageManager();
        // Defaults to Date when nothing is saved, so a first run sorts by install or uninstall
        // date.
        String savedSortBy =context.sharedPref.getString("savedsortby", "Date");
        Boolean rev =context.sharedPref.getBoolean("savedasceding", false);
        // Each branch passes true so sort uses the stored direction instead of toggling; a saved
        // key matching none of the three leaves the given order.
        if (isSortedOnCreate) {
            if (savedSortBy.equalsIgnoreCase("Name")) {
                Log.v("Alex Turner", "sortby ????????? Name " + rev);
                lastSortedBy= SortBy.Name ;
                sort(SortBy.Name, true);
            }
            if (savedSortBy.equalsIgnoreCase("Date")){
                Log.v("Alex Turner", "sortby ????????? Date " + rev);
                lastSortedBy= SortBy.Date ;
                sort(SortBy.Date, true);
            }
            if (savedSortBy.equalsIgnoreCase("Size")){
                Log.v("Alex Turner", "sortby ????????? Size " + rev);
                lastSortedBy= SortBy.Size ;
                sort(SortBy.Size, true);
            }

        }
    }

    /**
     * The grid recycles cells through convertView, so every branch must set each view it uses or
     * values from another row remain. The theme is applied only for modes 1 and 2; any other
     * stored value leaves the cell's previous colours and icons.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        final PackageInfoHolder holder;
        View gridView = convertView;
        // A new cell stores its holder under a view tag id, so recycled cells skip the
        // findViewById lookups.
        if (convertView == null) {
            gridView = inflater.inflate(R.layout.gridview_item, null);
            holder = new PackageInfoHolder();
            holder.applabel = (TextView) gridView.findViewById(R.id.grid_item_label);
            holder.appdate = (TextView) gridView.findViewById(R.id.grid_item_date);
            holder.appsize = (TextView) gridView.findViewById(R.id.grid_item_size);
            holder.appicon = (ImageView) gridView.findViewById(R.id.grid_item_image);
            holder.apptrans = (ImageView) gridView.findViewById(R.id.grid_item_transparant);

            holder.appbin = (ImageView) gridView.findViewById(R.id.grid_item_bin);
            holder.app_size_icon = (ImageView) gridView.findViewById(R.id.grid_item_size_icon);
            holder.app_date_icon = (ImageView) gridView.findViewById(R.id.grid_item_date_icon);


            gridView.setTag(R.id.package_info_adapter_holder, holder);
        } else {

            holder = (PackageInfoHolder) gridView.getTag(R.id.package_info_adapter_holder);
        }

        // Reopens the preferences file and stores it back on the activity before reading the theme
        // mode.
        context.sharedPref = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        int mode=context.sharedPref.getInt("ThemeMode", 0);

        if (mode == 1) {
            gridView.setBackgroundResource(R.color.colorbackground_drawer_white);
            holder.applabel.setTextColor(context.getResources().getColor(R.color.colortext_drawer_black));
            holder.appdate.setTextColor(context.getResources().getColor(R.color.colortext_drawer_black));
            holder.appsize.setTextColor(context.getResources().getColor(R.color.colortext_drawer_black));
            // History cells show the uninstall date in the size slot, so that slot gets a date
            // icon instead of a size icon.
            if(myuninstalled)holder.app_size_icon.setImageResource(R.mipmap.upload_date_day);
            else  holder.app_size_icon.setImageResource(R.drawable.data_size_day);
            holder.app_date_icon.setImageResource(R.drawable.download_date_day);
        }

        if(mode==2){
            gridView.setBackgroundResource(R.color.colorbackground_drawer_black);
            holder.applabel.setTextColor(context.getResources().getColor(R.color.colortext_drawer_white));
            holder.appdate.setTextColor(context.getResources().getColor(R.color.colortext_drawer_white));
            holder.appsize.setTextColor(context.getResources().getColor(R.color.colortext_drawer_white));
            if(myuninstalled)  holder.app_size_icon.setImageResource(R.mipmap.upload_date_night);
            else      holder.app_size_icon.setImageResource(R.drawable.data_size);
            holder.app_date_icon.setImageResource(R.drawable.donwload_date);
        }

        String label ="";
        Log.v("Alex Turner", "GridItemAdapter why?????????   " + position );
        if (myuninstalled) {

            // A position past the shown list is skipped, leaving the recycled cell's old contents
            // and an empty label.
            if ((showObjectUninstall.size() > position)) {
                Log.v("Alex Turner", "GridItemAdapter  p[osition Uninstall  " +  showObjectUninstall.size()+" "+position );
                String packageName = showObjectUninstall.get(position);
                int historyIndex = 0;
                Log.v("Alex Turner", "GridItemAdapter  p[osition Uninstall  " +  position );
                Log.v("Alex Turner", "GridItemAdapter  p[osition Uninstall  " +  packageName );
                // Finds the history index whose name matches ignoring case and records it in the
                // position mapping; with duplicates the last match wins, and with no match index 0
                // is used.
                for (int j = 0; j < allObjectUninstall.size(); j++) {
                    if (allObjectUninstall.get(j).equalsIgnoreCase(packageName)) {
                        Log.v("Alex Turner", "GridItemAdapter  p[osition Uninstall allObjectUninstall  " +  allObjectUninstall.get(j)+" "+j);
                        historyIndex = j;
                        showObjectUninstallpostion[position]=j;
                    }
                }

                 // For history index 3 this reads deselect_pkglabel_3 and deselect_pkgversion_3,
                 // with No info for a missing key.
                 label = context.sharedPref.getString("deselect_pkglabel_" + historyIndex, "No info") + " " + context.sharedPref.getString("deselect_pkgversion_" + historyIndex, "No info");
                holder.applabel.setText(label);
                 String path  = context.sharedPref.getString("deselect_icon_" + historyIndex, "NO");
                String fname = context.sharedPref.getString("deselect_icon_fname" + historyIndex, "NO");
                // An icon path of NO means none was stored; the icon is cleared so a recycled
                // drawable does not stay on screen.
                if (!path.equalsIgnoreCase("NO")) context.loadImageFromStorage(path, holder.appicon, "" + fname);
                else holder.appicon.setImageDrawable(null);
                DateFormat dateFormat = SimpleDateFormat.getDateInstance();
                // Dates are stored as text and parsed by Date(String); the uninstall date fills
                // the size slot and the install date the date slot, both in the default locale's
                // date style.
                Date date_of_install=new Date(context.sharedPref.getString("deselect_date_intalled_" + historyIndex, "No info"));
                Date date_of_uninstall=new Date( context.sharedPref.getString("deselect_date_uninstalled_" + historyIndex, "No info"));
                holder.appsize.setText(dateFormat.format(date_of_uninstall));

                holder.appdate.setText(dateFormat.format(date_of_install));

            }
        } else {

            final PackageInfo pi = shownObjects.get(position);
            Log.v("Alex Turner", "GridItemAdapter  p[osition  " +  position+" ha" );
            Log.v("Alex Turner", "GridItemAdapter  p[osition  " +    packageManager.getApplicationLabel(pi.applicationInfo).toString()   );

            holder.applabel.setText("ha "+packageManager.getApplicationLabel(pi.applicationInfo).toString());
            holder.appicon.setImageDrawable(packageManager.getApplicationIcon(pi.applicationInfo));
            // The size text is cached in preferences under the package name; until one is stored
            // the cell reads waiting...
            String sizeText =context.sharedPref.getString(pi.packageName,"waiting...");
            holder.appsize.setText( ""+sizeText);
            SpannableString appdate1 = new SpannableString(" "+getPackageDateInstalled(pi));
            holder.appdate.setText(appdate1);
            // This label, not the text set a few lines up, is what the cell finally shows, since
            // the highlight step below sets applabel again in both of its branches.
            label = packageManager.getApplicationLabel(pi.applicationInfo).toString().concat(" " + pi.versionName);
            // The bin icon follows the activity's batch set, so a recycled cell is redrawn for its
            // current package.
            if (context.selectedForBatch.contains(pi.packageName)) {
                holder.appbin.setImageResource(R.mipmap.day_delete_selected);
            } else {
                holder.appbin.setImageResource(R.mipmap.day_delete_deselected);
            }
            // A new listener is set on each bind so the handler captures this row's pi and holder
            // rather than a recycled row's.
            holder.apptrans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stored size text the cell shows, or 0B while none is stored, is what
                    // goes into allsizelist. Deselecting removes the first equal string, so two
                    // apps with the same size text still keep the list count right.
                    String sizeText = context.sharedPref.getString(pi.packageName, "0B");
                    if (context.selectedForBatch.contains(pi.packageName) ) {
                        context.selectedForBatch.remove(pi.packageName);
                        context.allsizelist.remove(sizeText);
                    } else {
                        context.selectedForBatch.add(pi.packageName);
                        context.allsizelist.add(sizeText);
                    }
                    // While anything is selected the total is recomputed, shown with the count,
                    // and committed under totalsize; once the set empties the counters, the button
                    // and the flying icon are hidden.
                    if (context.selectedForBatch.size()>0){
                     // The total covers every entry of allsizelist, which already reflects this
                     // row's toggle from the lines above.
                     String totalSize =addsizes(sizeText,true);

                        context.anim_icon.setImageDrawable(holder.appicon.getDrawable());
                        context.appsize.setVisibility(View.VISIBLE);
                        context.appselect.setVisibility(View.VISIBLE);
                        context.fab.show();
                        context.appselect.setText(context.getResources().getString(R.string.selected)+" "+context.selectedForBatch.size());
                        context.appsize.setText(context.getResources().getString(R.string.size)+totalSize);
                        SharedPreferences.Editor editor = context.sharedPref.edit();
                        editor.putString("totalsize", totalSize);
                        editor.commit();
                    }else {
                        context.appsize.setVisibility(View.GONE);
                        context.appselect.setVisibility(View.GONE);
                        context.fab.hide();
                        context.anim_icon.setVisibility(View.GONE);
                    }
                    // Selection is read back from the activity after the toggle; the bounce and
                    // move animations run only when settings_anim is true, its default, while the
                    // move-back animation on deselect runs either way.
                    if (context.isSelected(pi.packageName)) {
                        Log.v("Alex Turner", "isSelected select  ");
                        holder.appbin.setImageResource(R.mipmap.day_delete_selected);
                        sharedPref = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                        Boolean anim= sharedPref.getBoolean("settings_anim",true);
                        if (anim) {

                            Animation animation = AnimationUtils.loadAnimation(context, R.anim.move);
                            Animation animation_bub = AnimationUtils.loadAnimation(context, R.anim.bounce);
                            context.fab.startAnimation(animation_bub);
                            context.anim_icon.setVisibility(View.VISIBLE);
                            context.anim_icon.startAnimation(animation);
                        }
                    } else {
                        Log.v("Alex Turner", "isSelected deselect  ");
                        holder.appbin.setImageResource(R.mipmap.day_delete_deselected);
                        Animation animationback = AnimationUtils.loadAnimation(context, R.anim.move_back);
                        context.anim_icon.startAnimation(animationback);
                    }
                }
            });
        }
        // For TypeApps above 1 the bin icon is hidden on every cell, in both modes.
        if (context.TypeApps > 1) {
            holder.appbin.setVisibility(View.GONE);
        } else {
            holder.appbin.setVisibility(View.VISIBLE);

        }
        // Highlight every occurrence of the filter text in the label
        if (!filterString.equals("")) {
            // Searches the lowercased label and restarts one character past each hit, so
            // overlapping hits are all marked: filter aa on label Aaa spans 0 to 2 and 1 to 3.
            Spannable spanString = new SpannableString(label);
            for (int i = label.toLowerCase().indexOf(filterString);
                 i >= 0;
                 i = label.toLowerCase().indexOf(filterString, i + 1)) {
                spanString.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.background_highlight)), i, i + filterString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.applabel.setText(spanString);
        } else {

            Log.v("Alex Turner", "  holder.applabel.setText(label)  ");
            holder.applabel.setText(label);
        }
        Log.v("Alex Turner", "         return gridView  ");
        return gridView;
    }

    /**
     * Counts whichever shown list the mode uses, so filtering shrinks the grid.
     */
    @Override
    public int getCount() {
        if (myuninstalled) return showObjectUninstall.size();
            else return shownObjects.size();

    }

    /**
     * Per-cell view references kept in a tag so rebinding needs no lookups.
     */
    static class PackageInfoHolder {
        ImageView appicon;
        ImageView apptrans;
        ImageView appbin;
        ImageView app_size_icon;
        ImageView app_date_icon;
        TextView appsize;
        TextView appdate;
        TextView applabel;


    }

    /**
     * History mode returns the boxed index into allObjectUninstall for the position, not the name;
     * installed mode returns the PackageInfo at the position, since getItemId is the identity.
     */
    @Override
    public Object getItem(int i) {
        if (myuninstalled) {
            Log.v("Alex Turner", "GridItemAdapter getItem   " + i);
            return  showObjectUninstallpostion[i];}
        else return  shownObjects.get((int) getItemId(i));
    }

    /**
     * Ids are plain positions, so they change whenever filter or sort changes the shown list.
     */
    @Override
    public long getItemId(int i) {
        Log.v("Alex Turner", "GridItemAdapter getItemId   " + i);
        return i;
    }

    /**
     * Formats firstInstallTime in the default locale's date style.
     */
    private String getPackageDateInstalled(PackageInfo pi) {
        DateFormat dateFormat = SimpleDateFormat.getDateInstance();
        Date date=new Date(pi.firstInstallTime);
        return dateFormat.format(date);
    }
    /**
     * Parses every entry of allsizelist to bytes with calcsize, sums them and formats the sum in
     * 1024-based units with one decimal at most. Example: 1.5MB and 512KB are 1572864 and 524288
     * bytes, summing to 2097152, which falls in the MB branch as exactly 2 and prints 2MB.
     */
    public String addsizes(String text_size, boolean reverse) {
        String total="";
        calcsize(text_size);
        Double [] sizes;
        sizes = new Double[context.allsizelist.size()];
        for (int i=0;i<context.allsizelist.size();i++) {
            sizes[i]=calcsize(context.allsizelist.get(i));
            Log.v("Alex Turner", "allsizelist    "+sizes[i]);
        }
        double sum=0;
        for (int j=0;j<context.allsizelist.size();j++){sum+=sizes[j];}

        // Thresholds are strict, so exactly 1024 bytes stays in the byte branch and prints as
        // 1024.0B, while 1536 bytes gives 1.5KB.
        if (  sum> 1024*1024*1024) {
            sum = sum/(1024*1024*1024);
            long whole =(long) sum;
            // Equality with the truncated value prints whole numbers without a decimal; otherwise
            // %.1f rounds to one place in the default locale, which may use a comma that calcsize
            // later reads back as a dot.
            if (sum==whole)  total =whole+"GB";
            else total = String.format("%.1f",sum) +"GB";
        } else if (sum> 1024*1024) {
          sum =sum / (1024*1024);
            long whole =(long) sum;
            if (sum==whole)  total =whole+"MB";
            else  total = String.format("%.1f",sum) +"MB";


        } else if (sum > 1024) {
            sum = (sum) / 1024;
            long whole =(long) sum;
            if (sum==whole)  total =whole+"KB";
            else total = String.format("%.1f",sum) +"KB";

        }else{total =  sum+"B";}

        return total;
    }

    /**
     * Converts a size text to bytes by its suffix: KB, MB and GB drop two characters and multiply
     * by 1024, 1024 squared or 1024 cubed, and any other text drops its last character and is read
     * as bytes. Commas become dots first, so 2,5KB gives 2.5 times 1024, which is 2560, and 0B
     * gives 0. Text that is not a number before its suffix makes parseDouble throw
     * NumberFormatException.
     */
    public double calcsize(String text_size){
        double b=0,kb=0,mb=0,gb=0;
        if (text_size.endsWith("KB")) kb= 1024 *Double.parseDouble(text_size.substring(0, text_size.length() - 2).replace(",", "."));
        if (text_size.endsWith("MB")) mb= 1024 * 1024 * Double.parseDouble(text_size.substring(0, text_size.length() - 2).replace(",", "."));
        if (text_size.endsWith("GB")) gb= 1024 * 1024 * 1024 *  Double.parseDouble(text_size.substring(0, text_size.length() - 2).replace(",", "."));
        if (!(text_size.endsWith("GB")|| text_size.endsWith("MB")|| text_size.endsWith("KB"))){String number =text_size.substring(0, text_size.length() - 1); Log.v("Alex Turner", "calcsize B " + number + "  "); b=Double.parseDouble(number.replace(",", "."));}
        return b+kb+mb+gb;
    }


    /**
     * Called when our Activity search view(Text listener)
     */
    public void filter(String query) {
        // The query is lowercased here and compared with lowercased text below: the history's
        // "label version", and the user and system apps' label (their version as it is).
        query = query.toLowerCase(Locale.getDefault());
        // Kept for getView, which highlights this text in every label.
        filterString = query;

        // Rebuilds the shown names and the position mapping by scanning history indices in order,
        // so the result follows history order and drops any earlier sort; each non-matching entry
        // is passed to context.deselect.
        if (myuninstalled){
            Log.v("Alex Turner", "filter uninstall   ");
            showObjectUninstall.clear();
            // Sized for the full history but only the first l slots are filled: matches at indices
            // 1 and 4 give {1, 4, 0, ...}.
            showObjectUninstallpostion = new int[allObjectUninstall.size()];
            int l =0;
            for (int i = 0; i < allObjectUninstall.size(); i++) {


                String labelAndVersion  = context.sharedPref.getString("deselect_pkglabel_" + i, "No info")+" "+   context.sharedPref.getString("deselect_pkgversion_" + i, "No info") ;
                if (   labelAndVersion.toLowerCase(Locale.getDefault()).contains(query)  ) {
                    Log.v("Alex Turner", "filter uninstall   "+allObjectUninstall.get(i)+" "+query+" "+showObjectUninstall.size()+"   "+i);
                    showObjectUninstall.add(allObjectUninstall.get(i));
                    showObjectUninstallpostion[l]=i;
                    l++;


                } else {

                    Log.v("Alex Turner", "filter uninstall deselect   "+allObjectUninstall.get(i));
                    context.deselect(allObjectUninstall.get(i));

                }
            }
            Log.v("Alex Turner", "filter uninstall   "+showObjectUninstall.size());
            this.notifyDataSetChanged();
        }else {
            // Scans allObjects, which sort keeps in the same order as the shown list, so filtering
            // installed apps preserves the current sort; non-matching packages are passed to
            // context.deselect.
            shownObjects.clear();
            for (PackageInfo pi : allObjects) {
                String labelAndVersion = packageManager.getApplicationLabel(pi.applicationInfo).toString().toLowerCase() + " " + pi.versionName;
                if ( labelAndVersion.contains(query)) {
                    shownObjects.add(pi);
                } else {
                    context.deselect(pi.packageName);
                }
            }
            Log.v("Alex Turner", "filter uninstall   "+shownObjects.size());

        this.notifyDataSetChanged();
        }
    }

    /**
     * Decides the direction, reorders the mode's list, saves key and direction, and returns
     * whether the result is ascending. With isOnCreate the stored sortedAscending value, default
     * true, is used as is; otherwise choosing the same key while ascending flips to descending and
     * anything else sorts ascending, so Name three times in a row gives ascending, descending,
     * ascending.
     */
    public boolean sort(SortBy sortBy, boolean isOnCreate) {
        context.sharedPref = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = context.sharedPref.edit();

        // The key is staged before the direction is known; both are written together at the commit
        // below.
        editor.putString("savedsortby",sortBy.toString());

        Boolean rev =context.sharedPref.getBoolean("sortedAscending", true);
        Log.v("Alex Turner", "sortBy   "+sortBy+" lastSortedBy "+lastSortedBy+" lastsorted "+rev+" saved "+ isOnCreate);
        boolean sortOrderascending=true;
        if (isOnCreate ){
            sortOrderascending=rev;
            sortedAscending =rev;
            lastSortedBy = sortBy;
        }else  {
        if (lastSortedBy == sortBy && sortedAscending) {
            sortOrderascending = false;
        } else {
            sortOrderascending = true;
        }
        sortedAscending = sortOrderascending;
        lastSortedBy = sortBy;}

        // Only the shown names are sorted; descending order is the ascending result reversed, so
        // equal entries swap places as well.
        if (myuninstalled) {
            Log.v("Alex Turner", "sortBy Collections   "+"myuninstall");
            Collections.sort(showObjectUninstall, new PackageInfoComparatorUninstall(sortBy));
            if (!sortOrderascending) {
                Collections.reverse(showObjectUninstall);
            }
        }else {
        Log.v("Alex Turner", "sortBy   "+"Collections");
        // Both installed lists receive the same order, so a later filter, which rebuilds from
        // allObjects, keeps it.
        Collections.sort(shownObjects, new PackageInfoComparator(sortBy));
        Collections.sort(allObjects, new PackageInfoComparator(sortBy));
        if (!sortOrderascending) {
            Collections.reverse(shownObjects);
            Collections.reverse(allObjects);
        }}
        editor.putBoolean("sortedAscending", sortedAscending);
        editor.commit();
        this.notifyDataSetChanged();
        return sortOrderascending;
    }
    public void changebutton(){

    }
    /**
     * Orders names of uninstalled apps. Name and Date read the entry's stored label and uninstall
     * date under its allObjectUninstall index, found as getView finds it. Size reads a long stored
     * under "Long" plus the name; a missing size counts as 0 and sorts first when ascending.
     */
    private class PackageInfoComparatorUninstall implements Comparator<String> {
        private SortBy sortBy;

        public PackageInfoComparatorUninstall(SortBy sortBy) {
            this.sortBy = sortBy;
        }

        /**
         * Each comparison rescans allObjectUninstall for both names, with the last
         * case-insensitive match winning and index 0 used when a name is absent, as in getView.
         */
        @Override
        public int compare(String lhs, String rhs) {
            int lpos = 0, rpos = 0;
            for (int j = 0; j < allObjectUninstall.size(); j++) {
                if (allObjectUninstall.get(j).equalsIgnoreCase(lhs)) lpos = j;
                if (allObjectUninstall.get(j).equalsIgnoreCase(rhs)) rpos = j;
            }
            switch (sortBy) {
                case Name:
                    Log.v("Alex Turner", "sortBy PackageInfoComparator my uninstall  "+ lhs+" "+rhs);
                    return context.sharedPref.getString("deselect_pkglabel_" + lpos, "No info").compareToIgnoreCase(context.sharedPref.getString("deselect_pkglabel_" + rpos, "No info"));
                case Size:
                    // Size is keyed by the package name, not by the history index.
                    long siz_1= context.sharedPref.getLong("Long"+lhs,0);
                    long siz_2= context.sharedPref.getLong("Long"+rhs,0);
                    return Long.valueOf(siz_1).compareTo(Long.valueOf(siz_2));
                case Date:
                    Log.v("Alex Turner", "sortBy PackageInfoComparator my uninstall  ");
                    // Dates are parsed from their stored text on every comparison, and entries
                    // sort by uninstall date.
                    Date dt_1= new Date(context.sharedPref.getString("deselect_date_uninstalled_" + lpos, "No info"));
                    Date dt_2= new Date(context.sharedPref.getString("deselect_date_uninstalled_" + rpos, "No info"));
                    return dt_1.compareTo(dt_2);

            }
            return 0;
        }
    }
    /**
     * Orders installed packages by label ignoring case, by the long size cached under Long plus
     * the package name with 0 when absent, or by first install time.
     */
    private class PackageInfoComparator implements Comparator<PackageInfo> {
        private SortBy sortBy;

        public PackageInfoComparator(SortBy sortBy) {
            this.sortBy = sortBy;
        }

        @Override
        public int compare(PackageInfo lhs, PackageInfo rhs) {
            switch (sortBy) {
                case Name:
                    return packageManager.getApplicationLabel(lhs.applicationInfo).toString().compareToIgnoreCase(packageManager.getApplicationLabel(rhs.applicationInfo).toString());
                case Size:
                    long siz_1= context.sharedPref.getLong("Long"+lhs.packageName,0);
                    long siz_2= context.sharedPref.getLong("Long"+rhs.packageName,0);
                    return Long.valueOf(siz_1).compareTo(Long.valueOf(siz_2));
                case Date:
                    Log.v("Alex Turner", "sortBy PackageInfoComparator   ");
                    return Long.valueOf(lhs.firstInstallTime).compareTo(Long.valueOf(rhs.firstInstallTime));

            }
            return 0;
        }
    }
}
