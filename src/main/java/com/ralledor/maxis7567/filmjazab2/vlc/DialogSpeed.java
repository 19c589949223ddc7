/*
 * Offers five fixed playback speeds as radio buttons and reports the chosen one as a float. The
 * constructor builds the buttons and checks the one matching selected; the change listener maps
 * the checked label back to a number, calls IDialogSpeed.select and dismisses. Like the other
 * dialogs here, show and dismiss attach and remove the inflated view on the WindowManager
 * directly, so dismiss expects show to have run.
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

public class DialogSpeed extends AppCompatDialog {
    final private WindowManager windowManager;
    private View view;

    public DialogSpeed(Context context, float selected, IDialogSpeed listener) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_speed, null);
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
        // Clears any children from the layout so the group holds only the five buttons built
        // below.
        radioGroup.removeAllViews();

        RadioButton radioButton05 = new RadioButton(context);
        radioButton05.setText("0.5x");
        radioButton05.setButtonTintList(ColorStateList.valueOf(context.getColor(R.color.primary)));
        radioGroup.addView(radioButton05);

        RadioButton radioButton1 = new RadioButton(context);
        // This label must stay identical to its case in the listener below, or picking it reports
        // nothing.
        radioButton1.setText("1x عادی");
        radioButton1.setButtonTintList(ColorStateList.valueOf(context.getColor(R.color.primary)));
        radioGroup.addView(radioButton1);

        RadioButton radioButton125 = new RadioButton(context);
        radioButton125.setText("1.25x");
        radioButton125.setButtonTintList(ColorStateList.valueOf(context.getColor(R.color.primary)));
        radioGroup.addView(radioButton125);

        RadioButton radioButton15 = new RadioButton(context);
        radioButton15.setText("1.5x");
        radioButton15.setButtonTintList(ColorStateList.valueOf(context.getColor(R.color.primary)));
        radioGroup.addView(radioButton15);

        RadioButton radioButton2 = new RadioButton(context);
        radioButton2.setText("2x");
        radioButton2.setButtonTintList(ColorStateList.valueOf(context.getColor(R.color.primary)));
        radioGroup.addView(radioButton2);

        // Converting the float to a String gives 0.5, 1.0, 1.25, 1.5 or 2.0 for the offered
        // speeds, so a whole speed such as 2f matches 2.0; any other value, such as 0.75f, leaves
        // no button checked.
        switch (String.valueOf(selected)) {
            case "0.5":
                radioButton05.setChecked(true);
                break;
            case "1.0":
                radioButton1.setChecked(true);

                break;
            case "1.25":
                radioButton125.setChecked(true);

                break;
            case "1.5":
                radioButton15.setChecked(true);

                break;
            case "2.0":
                radioButton2.setChecked(true);

                break;


        }
        // Registered after the initial check, so preselecting a speed does not call select.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                // The id was generated by RadioGroup when the button was added, and is looked up
                // on the root view.
                RadioButton radioButton = view.findViewById(selectedId);
                String selectedSpeed = radioButton.getText().toString();
                // Labels map back to the values their texts show. The case order differs from the
                // button order, but only the text matters, so a label changed without its case
                // reaches dismiss without calling select.
                switch (selectedSpeed) {
                    case "0.5x":
                        listener.select(0.5f);
                        break;
                    case "1x عادی":
                        listener.select(1f);
                        break;
                    case "1.5x":
                        listener.select(1.5f);
                        break;
                    case "1.25x":
                        listener.select(1.25f);
                        break;
                    case "2x":
                        listener.select(2f);
                        break;


                }

                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Uses the dialog window's layout parameters for the added view rather than showing the
        // dialog window.
        windowManager.addView(view, getWindow().getAttributes());
    }

    @Override
    public void dismiss() {
        windowManager.removeViewImmediate(view);
    }

    public interface IDialogSpeed {
        void select(float item);
    }
}
