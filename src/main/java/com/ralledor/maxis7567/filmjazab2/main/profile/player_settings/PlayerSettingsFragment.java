/*
 * Edits the subtitle style used by the player: a Setting is loaded from DataBasePlayerSetting,
 * changed in memory by the font colour swatches, the font size slider and the background options,
 * and written back only when save is pressed. setColor and setBackgroundColor each clear the
 * border on every option in their group, store the chosen colour in the setting and outline the
 * matching option, so after a recognised choice exactly one option per group shows as selected.
 * The back button leaves without writing, so the stored setting stays as it was.
 */
package com.ralledor.maxis7567.filmjazab2.main.profile.player_settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.slider.Slider;
import com.ralledor.maxis7567.filmjazab2.DataBasePlayerSetting;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.player.Setting;

public class PlayerSettingsFragment extends Fragment {

   private MainActivity activity;
   private View view ;
    private Context context;

    /**
     * setColor clears all six of these, so a new swatch must be added both to its clearing calls
     * and to its switch.
     */
    private View fontPink,fontBlue,fontWhite,fontYellow,fontRed,fontGreen;
    /**
     * setBackgroundColor clears all three of these before outlining the chosen one.
     */
    private View backgroundBlack, backgroundSemiBlack, backgroundTransparent;

    /**
     * Loaded in onCreateView; every handler mutates this one object and only the save button
     * persists it.
     */
    private Setting setting;

    public PlayerSettingsFragment() {
        // Required empty public constructor
    }


    public static PlayerSettingsFragment newInstance() {
        PlayerSettingsFragment fragment = new PlayerSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The cast throws ClassCastException if the host is any activity other than MainActivity.
        activity = ((MainActivity)getActivity());
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_player_settings, container, false);
        view.findViewById(R.id.frag_player_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        // Must run before the initial setColor and slider setValue below, since both write into
        // it.
        setting = DataBasePlayerSetting.GetSetting(context);

        fontPink = view.findViewById(R.id.frag_player_setting_font_pink);
        fontPink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor("#FF00F0");
            }
        });
        fontBlue = view.findViewById(R.id.frag_player_setting_font_blue);
        fontBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor("#00B3FF");
            }
        });
        fontWhite = view.findViewById(R.id.frag_player_setting_font_white);
        fontWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor("#FFFFFF");
            }
        });
        fontYellow = view.findViewById(R.id.frag_player_setting_font_yellow);
        fontYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor("#FFC60A");
            }
        });
        fontRed = view.findViewById(R.id.frag_player_setting_font_red);
        fontRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor("#FF0000");
            }
        });
        fontGreen = view.findViewById(R.id.frag_player_setting_font_green);
        fontGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor("#1DDF00");
            }
        });

        // Masks off the alpha byte and formats six uppercase hex digits so the stored int can
        // match a swatch string: 0xFFFF0000 becomes "#FF0000". A colour matching no case leaves
        // every swatch unoutlined and the setting untouched.
        String hex = String.format( "#%06X", 0xFFFFFF & setting.getFontColor());
        switch (hex){
            case "#FF00F0":
                // Going through setColor stores Color.parseColor's fully opaque value, so a stored
                // 0x80FF0000 is written back as 0xFFFF0000 if save is pressed.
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
        // Added before setValue so that the programmatic change below also updates the label and
        // the setting. The label shows the float, e.g. "16.0 px", while the stored size is cast to
        // int, truncating toward zero.
        slider.addOnChangeListener(new Slider.OnChangeListener() {

            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                fontSizeText.setText(value + " px");
                setting.setFontSize((int) value);
            }
        });
        slider.setValue(setting.getFontSize());

        backgroundBlack = view.findViewById(R.id.frag_player_setting_font_background_black);
        backgroundBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackgroundColor("black");
            }
        });
        backgroundSemiBlack = view.findViewById(R.id.frag_player_setting_font_background_semi_black);
        backgroundSemiBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackgroundColor("semi_black");
            }
        });
        backgroundTransparent = view.findViewById(R.id.frag_player_setting_font_background_transparent);
        backgroundTransparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackgroundColor("transparent");
            }
        });

        view.findViewById(R.id.frag_player_setting_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only place the setting is persisted; it then leaves the screen.
                DataBasePlayerSetting.WriteSetting(context,setting);
                activity.onBackPressed();
            }
        });

        return view;
    }

    /**
     * Unknown names clear all three outlines and leave the setting unchanged. Black and semi_black
     * come from colour resources, while transparent stores Color.TRANSPARENT, which is 0.
     */
    private void setBackgroundColor(String colour){
        backgroundBlack.setBackgroundResource(0);
        backgroundSemiBlack.setBackgroundResource(0);
        backgroundTransparent.setBackgroundResource(0);
        switch (colour){
            case "black":
                setting.setBackgroundColor(getResources().getColor(R.color.black));
                backgroundBlack.setBackgroundResource(R.drawable.shape_border_5_stroke_gery);
                break;
            case "semi_black":
                setting.setBackgroundColor(getResources().getColor(R.color.semi_black));
                backgroundSemiBlack.setBackgroundResource(R.drawable.shape_border_5_stroke_gery);
                break;
            case "transparent":
                setting.setBackgroundColor(Color.TRANSPARENT);
                backgroundTransparent.setBackgroundResource(R.drawable.shape_border_5_stroke_gery);
                break;
        }
    }
    /**
     * parseColor accepts "#RRGGBB" and throws IllegalArgumentException on other formats; every
     * caller here passes one of the six literals. The colour is stored before the switch, so a
     * valid colour matching no case is saved with no swatch outlined.
     */
    private void setColor(String colour){
        fontPink.setBackgroundResource(0);
        fontGreen.setBackgroundResource(0);
        fontBlue.setBackgroundResource(0);
        fontWhite.setBackgroundResource(0);
        fontYellow.setBackgroundResource(0);
        fontRed.setBackgroundResource(0);
        setting.setFontColor(Color.parseColor(colour));
        switch (colour){
            case "#00B3FF":
                fontBlue.setBackgroundResource(R.drawable.shape_border_5_stroke_gery);
                break;
            case "#FF00F0":
                fontPink.setBackgroundResource(R.drawable.shape_border_5_stroke_gery);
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
}
