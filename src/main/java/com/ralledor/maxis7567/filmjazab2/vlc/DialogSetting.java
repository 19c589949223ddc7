/*
 * Edits font color, font size and font background color in one Setting loaded from
 * DataBasePlayerSetting. Every swatch and the slider write straight into that object and move a
 * highlight border; the save button persists it with WriteSetting and hands it to
 * IDialogSetting.onChange.
 */
package com.ralledor.maxis7567.filmjazab2.vlc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.slider.Slider;
import com.ralledor.maxis7567.filmjazab2.DataBasePlayerSetting;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.player.Setting;

public class DialogSetting extends AppCompatDialog {
    final private WindowManager windowManager;
    /**
     * The swatch views are kept so setColor and setBackgroundColor can clear every highlight
     * border before marking the chosen one.
     */
    private View view, fontPink, fontBlue, fontWhite, fontYellow, fontRed, fontGreen, backgroundBlack, backgroundSemiBlack, backgroundTransparent;
    private Setting setting;


    public DialogSetting(@NonNull Context context, IDialogSetting listener) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_font_setting, null);
        // Loaded before any setColor call below, since each one writes into this Setting.
        setting = DataBasePlayerSetting.GetSetting(context);

        view.findViewById(R.id.dialog_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Each swatch passes its hex string to setColor, which both stores the color and moves the
        // highlight.
        fontPink = view.findViewById(R.id.frag_player_setting_font_pink);
        fontPink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setColor("#FF00F0");
            }
        });
        fontBlue = view.findViewById(R.id.frag_player_setting_font_blue);
        fontBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setColor("#00B3FF");

            }
        });
        fontWhite = view.findViewById(R.id.frag_player_setting_font_white);
        fontWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setColor("#FFFFFF");

            }
        });
        fontYellow = view.findViewById(R.id.frag_player_setting_font_yellow);
        fontYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setColor("#FFC60A");

            }
        });
        fontRed = view.findViewById(R.id.frag_player_setting_font_red);
        fontRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setColor("#FF0000");

            }
        });
        fontGreen = view.findViewById(R.id.frag_player_setting_font_green);
        fontGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setColor("#1DDF00");

            }
        });

        // Drops alpha and formats the stored color as six uppercase hex digits to match a swatch.
        String hexColor = String.format("#%06X", 0xFFFFFF & setting.getFontColor());
        // A match re-applies that swatch through setColor, which highlights it and writes back an
        // opaque color; for example 0x8000B3FF formats as #00B3FF and is stored again as
        // 0xFF00B3FF. A color matching no swatch leaves every swatch unhighlighted and the stored
        // value untouched.
        switch (hexColor) {
            case "#FF00F0":
                setColor("#FF00F0");
                break;
            case "#00B3FF":
                setColor("#00B3FF");
                break;
            case "#FFFFFF":
                setColor("#FFFFFF");
                break;
            case "#FFC60A":
                setColor("#FFC60A");

                break;
            case "#FF0000":
                setColor("#FF0000");

                break;
            case "#1DDF00":
                setColor("#1DDF00");

                break;
        }

        Slider slider = view.findViewById(R.id.frag_player_setting_fontsize_slider);
        TextView fontSizeText = view.findViewById(R.id.frag_player_setting_fontsize_text);
        // Added before setValue below, so setting the stored size can also refresh the label
        // through this listener.
        slider.addOnChangeListener(new Slider.OnChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                // The float is shown as is, so 16 appears as 16.0 px.
                fontSizeText.setText(value + " px");
                // The cast truncates, so a fractional slider value is stored rounded down.
                setting.setFontSize((int) value);
            }
        });
        // Material Slider expects this stored size to lie within the range and step set in the
        // layout.
        slider.setValue(setting.getFontSize());


        // Background swatches work like the font ones, but through string keys that
        // setBackgroundColor maps to colors.
        backgroundBlack = view.findViewById(R.id.frag_player_setting_font_background_black);
        backgroundBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackgroundColor("black");
            }
        });

        backgroundSemiBlack = view.findViewById(R.id.frag_player_setting_font_background_semi_black);
        backgroundSemiBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackgroundColor("semi_black");
            }
        });

        backgroundTransparent = view.findViewById(R.id.frag_player_setting_font_background_transparent);
        backgroundTransparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackgroundColor("transparent");
            }
        });

        view.findViewById(R.id.frag_player_setting_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this button persists the edits; closing through dialog_view skips both the
                // write and onChange.
                DataBasePlayerSetting.WriteSetting(context, setting);
                dismiss();
                // The listener receives the same Setting instance this dialog edited.
                listener.onChange(setting);
            }
        });
    }

    @Override
    public void show() {
        // The inflated view is attached directly to the WindowManager with the dialog window's
        // layout parameters, instead of showing the dialog window itself.
        windowManager.addView(view, getWindow().getAttributes());
    }

    @Override
    public void dismiss() {
        // Removes the view synchronously; it must have been added by show first.
        windowManager.removeViewImmediate(view);
    }


    /**
     * Clears all three background highlights, then stores the color for the key and highlights its
     * swatch; an unknown key leaves no highlight and the stored background unchanged.
     */
    private void setBackgroundColor(String color) {
        backgroundBlack.setBackgroundResource(0);
        backgroundSemiBlack.setBackgroundResource(0);
        backgroundTransparent.setBackgroundResource(0);
        switch (color) {
            case "black":
                setting.setBackgroundColor(getContext().getResources().getColor(R.color.black));
                backgroundBlack.setBackgroundResource(R.drawable.shape_border_5_stroke_gery);
                break;
            case "semi_black":
                setting.setBackgroundColor(getContext().getResources().getColor(R.color.semi_black));
                backgroundSemiBlack.setBackgroundResource(R.drawable.shape_border_5_stroke_gery);
                break;
            case "transparent":
                setting.setBackgroundColor(Color.TRANSPARENT);
                backgroundTransparent.setBackgroundResource(R.drawable.shape_border_5_stroke_gery);
                break;
        }
    }

    /**
     * Clears all six font highlights, stores the parsed color, then highlights the swatch whose
     * hex string equals color.
     */
    private void setColor(String color) {
        fontPink.setBackgroundResource(0);
        fontGreen.setBackgroundResource(0);
        fontBlue.setBackgroundResource(0);
        fontWhite.setBackgroundResource(0);
        fontYellow.setBackgroundResource(0);
        fontRed.setBackgroundResource(0);
        // parseColor turns six hex digits into an opaque ARGB int, for example #FF0000 into
        // 0xFFFF0000.
        setting.setFontColor(Color.parseColor(color));
        // The string must match a case exactly, uppercase included; any other valid hex is still
        // stored but leaves no swatch highlighted.
        switch (color) {
            case "#FF00F0":
                fontPink.setBackgroundResource(R.drawable.shape_border_5_stroke_gery);
                break;
            case "#00B3FF":
                fontBlue.setBackgroundResource(R.drawable.shape_border_5_stroke_gery);
                break;
            case "#FFFFFF":
                fontWhite.setBackgroundResource(R.drawable.shape_border_5_stroke_gery);
                break;
            case "#FFC60A":
                fontYellow.setBackgroundResource(R.drawable.shape_border_5_stroke_gery);
                break;
            case "#FF0000":
                fontRed.setBackgroundResource(R.drawable.shape_border_5_stroke_gery);
                break;
            case "#1DDF00":
                fontGreen.setBackgroundResource(R.drawable.shape_border_5_stroke_gery);
                break;
        }
    }

    /**
     * Called after a save with the updated settings.
     */
    public interface IDialogSetting {
        void onChange(Setting setting);
    }
}
