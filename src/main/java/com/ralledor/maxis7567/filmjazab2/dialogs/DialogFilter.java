/*
 * Edits a SearchFilter in place through an overlay panel with genre and country multi-choice
 * lists, a subtitle/dubbing popup, a year range slider and a sort-order popup. Each control writes
 * its choice into the caller's filter object as soon as that choice is made or confirmed, so the
 * object already holds the edits before apply is pressed. Apply hands that same object to the
 * ISearchFilter callback, and reset only calls the callback. Both then remove the panel. The view
 * is added to and removed from the WindowManager directly, so show must come before dismiss.
 */
package com.ralledor.maxis7567.filmjazab2.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.icu.util.Calendar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.slider.RangeSlider;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.main.search.FilterStatics;
import com.ralledor.maxis7567.filmjazab2.main.search.SearchFilter;

import java.util.ArrayList;
import java.util.List;

public class DialogFilter extends AppCompatDialog {

    /**
     * Root of the inflated layout. This view, not the dialog's own window, is what show adds to
     * the window manager.
     */
    private View view;
    private final WindowManager windowManager;

    public DialogFilter(Context context, SearchFilter filter, ISearchFilter callback){
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Inflated with a null parent, so the root layout params from the XML are not applied; the
        // attributes passed in show decide placement.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_filter,null);
        view.findViewById(R.id.dialog_filter_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        TextView genresBtn = view.findViewById(R.id.dialog_filter_genres);
        // Titles and check flags are index-aligned with FilterStatics.genres, so index i in either
        // array always means the same genre.
        String[] genresTitle = new String[FilterStatics.genres.size()];
        boolean[] genresCheck = new boolean[FilterStatics.genres.size()];
        String selected = "";
        // Pre-checks each genre whose term id appears in filter.genreId and builds the label from
        // the checked names in list order, each preceded by a space. For example, with genres A,
        // B, C and genreId holding only C's id, the label is " C". An empty genreId leaves the
        // label empty.
        for (int i = 0; i < FilterStatics.genres.size(); i++) {
            genresTitle[i] = FilterStatics.genres.get(i).getName();
            for (int j=0 ; j<filter.genreId.size() ; j++){
                if(filter.genreId.get(j) == FilterStatics.genres.get(i).getTermId() ){
                    genresCheck[i] = true;
                    selected = selected.concat(" " + FilterStatics.genres.get(i).getName());
                    break;
                }
            }
        }
        genresBtn.setText(selected);
        genresBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new chooser is built on every tap but reuses genresTitle and genresCheck, so
                // it opens with whatever flags the array holds at that moment.
                new AlertDialog.Builder(context)
                        .setMultiChoiceItems(genresTitle, genresCheck, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                                try {
                                    // Toggles update genresCheck immediately. filter.genreId
                                    // changes only when OK is pressed, but a toggled flag stays in
                                    // the array even if the chooser is closed another way.
                                    genresCheck[which] = isChecked;
                                }catch (Exception e){
                                }
                            }
                        })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Rebuilds the id list from scratch in FilterStatics order, so an
                                // old id with no matching genre is dropped. With nothing checked,
                                // the list ends up empty, not null.
                                filter.genreId = new ArrayList<>();
                                String selected = "";
                                for (int j=0;j<genresCheck.length;j++){
                                    if(genresCheck[j]){
                                        filter.genreId.add(FilterStatics.genres.get(j).getTermId());
                                        selected = selected.concat(" "+FilterStatics.genres.get(j).getName());
                                    }
                                }
                                genresBtn.setText(selected);
                            }
                        })
                        .show();
            }
        });
        // Same pattern as the genres, aligned with FilterStatics.countries and filter.countryId.
        TextView countriesBtn = view.findViewById(R.id.dialog_filter_country);
        String[] countriesTitle = new String[FilterStatics.countries.size()];
        boolean[] countriesCheck = new boolean[FilterStatics.countries.size()];
        // The label accumulator is shared with the genre pass, so it must be cleared before the
        // countries are added.
        selected = "";
        for (int i = 0; i < FilterStatics.countries.size(); i++) {
            countriesTitle[i] = FilterStatics.countries.get(i).getName();
            for (int j=0 ; j<filter.countryId.size() ; j++){
                if(filter.countryId.get(j) == FilterStatics.countries.get(i).getTermId() ){
                    countriesCheck[i] = true;
                    selected = selected.concat(" " +FilterStatics.countries.get(i).getName());
                    break;
                }
            }
        }
        countriesBtn.setText(selected);
        countriesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context)
                        .setMultiChoiceItems(countriesTitle, countriesCheck, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                                try{
                                    countriesCheck[which] = isChecked;
                                }catch (Exception e){}
                            }
                        })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                filter.countryId = new ArrayList<>();
                                String selected = "";
                                for (int j=0;j<countriesCheck.length;j++){
                                    if(countriesCheck[j]){
                                        filter.countryId.add(FilterStatics.countries.get(j).getTermId());
                                        selected = selected.concat(" "+FilterStatics.countries.get(j).getName());
                                    }
                                }
                                countriesBtn.setText(selected);
                            }
                        })
                        .show();
            }
        });
        TextView subBtn = view.findViewById(R.id.dialog_filter_sub);
        // Shows the saved value as it is. The menu titles below are also the exact strings stored
        // in filter.sub.
        subBtn.setText(filter.sub);
        PopupMenu subMenu = new PopupMenu(context,subBtn);
        subMenu.getMenu().add("همه");
        subMenu.getMenu().add("دوبله فارسی");
        subMenu.getMenu().add("زیرنویس فارسی");
        subMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                subBtn.setText(menuItem.getTitle());
                // The menu title itself becomes the filter value, so changing a menu string
                // changes what is stored in the filter.
                filter.sub = (String) menuItem.getTitle();
                return true;
            }
        });
        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subMenu.show();
            }
        });
        RangeSlider slider = view.findViewById(R.id.dialog_filter_range_slider);
        // The upper bound is next calendar year. Calendar here is the android.icu one, available
        // from API level 24.
        slider.setValueTo(Calendar.getInstance().get(Calendar.YEAR)+1);
        // Sets the default range to 1950 through next year. It is set before the listener is
        // attached, so it is never written into the filter; in year Y the thumbs sit at 1950 and
        // Y+1.
        slider.setValues(1950F,Calendar.getInstance().get(Calendar.YEAR)+1.0F);
        slider.addOnChangeListener(new RangeSlider.OnChangeListener() {
            @Override
            public void onValueChange(RangeSlider slider, float value, boolean fromUser) {
                List<Float> values = slider.getValues();
                // Reads both thumbs on any change and truncates them to int, so 1987.0 becomes
                // 1987. Index 0 is the lower thumb.
                filter.yearFrom = (int)(float)values.get(0);
                filter.yearTo = (int)(float)values.get(1);
            }
        });
        // A yearTo of 0 means no saved range, so the default stays. Otherwise the saved pair is
        // restored, and both values must lie within the slider's bounds.
        if(filter.yearTo != 0)
            slider.setValues((float)filter.yearFrom,(float)filter.yearTo);
        TextView orderBtn = view.findViewById(R.id.dialog_filter_order);
        PopupMenu orderMenu = new PopupMenu(context,orderBtn);
        orderMenu.getMenu().add("جدید ترین ها");
        orderMenu.getMenu().add("به ترتیب سال (صعودی)");
        orderMenu.getMenu().add("به ترتیب سال (نزولی)");
        orderMenu.getMenu().add("IMDB");
        orderMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                orderBtn.setText(menuItem.getTitle());
                // As with sub, the menu title string is the stored order value.
                filter.order = (String) menuItem.getTitle();
                return true;
            }
        });
        // The first menu entry counts as the default order. Only a different value replaces the
        // button text; otherwise the layout's own text stays. filter.order must not be null here.
        if(!filter.order.equals("جدید ترین ها"))
            orderBtn.setText(filter.order);
        orderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderMenu.show();
            }
        });
        view.findViewById(R.id.dialog_filter_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback receives the same object edited above, not a copy.
                callback.apply(filter);
                dismiss();
            }
        });
        view.findViewById(R.id.dialog_filter_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset does not touch filter; clearing it is left to the callback.
                callback.reset();
                dismiss();
            }
        });
    }

    /**
     * Bypasses the dialog's own window and adds the inflated view to the window manager using the
     * dialog window's attributes.
     */
    @Override
    public void show() {
        windowManager.addView(view,getWindow().getAttributes());
    }

    /**
     * The view must be attached, so call this only once after each show.
     */
    @Override
    public void dismiss() {
        windowManager.removeViewImmediate(view);
    }

    /**
     * Receives the panel's outcome: apply with the edited filter, or reset.
     */
    public interface ISearchFilter {
        void apply(SearchFilter filter);
        void reset();
    }
}
