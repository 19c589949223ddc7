/*
 * Shows the given quality labels as radio buttons and reports the one picked. The constructor
 * fills the radio group from list and checks the entry equal to selected; a change then passes the
 * checked button's text to IDialogQuality.select and dismisses. show adds the inflated view
 * straight to the WindowManager using the dialog window's layout parameters, and dismiss removes
 * it, so dismiss expects show to have run first.
 */
package com.ralledor.maxis7567.filmjazab2.vlc;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDialog;

import com.ralledor.maxis7567.filmjazab2.R;

import java.util.List;

public class DialogQuality extends AppCompatDialog {
    final private WindowManager windowManager;
    private View view;

    public DialogQuality(Context context, List<String>list, String selected, IDialogQuality listener) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_quality, null);
        view.findViewById(R.id.dialog_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.dialog_link_report_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        RadioGroup radioGroup = view.findViewById(R.id.dialog_subtitle_radio_group);
        // Any children the layout puts in the group are cleared, so it holds exactly one button
        // per list entry, in list order.
        radioGroup.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setText(list.get(i));
            radioButton.setButtonTintList(ColorStateList.valueOf(context.getColor(R.color.primary)));
            radioGroup.addView(radioButton);
            // With duplicate labels every equal one is checked in turn, and the RadioGroup leaves
            // only the last one checked.
            if (selected.equals(list.get(i)))radioButton.setChecked(true);
        }
        // Registered after the preselection, so marking selected does not call select.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                // RadioGroup gives each added button a generated id, which this lookup relies on.
                RadioButton radioButton = view.findViewById(selectedId);
                String selectedQuality = radioButton.getText().toString();
                listener.select(selectedQuality);
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        windowManager.addView(view, getWindow().getAttributes());
    }

    @Override
    public void dismiss() {
        windowManager.removeViewImmediate(view);
    }

    public interface IDialogQuality {
        void select(String item);
    }
}
