/*
 * Lets the user adjust subtitle appearance for a PlayerView and records the choices in a Setting.
 * The constructor first builds a caption style from the stored font and background colours and
 * applies it right away. It then wires popup menus for position and size, and two colour pickers
 * for text and background. Size and colour changes are written to both the Setting and the
 * player's subtitle view. The shared subStyle field carries the current style, so a later colour
 * change keeps an earlier one. The view is shown and removed directly through the WindowManager.
 */
package com.ralledor.maxis7567.filmjazab2.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.PlayerView;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.player.Setting;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

public class DialogPlayerSetting extends AppCompatDialog {
    private View view;
    /**
     * Current caption style. Each colour pick replaces it rather than changing it, copying the
     * untouched fields from the previous value.
     */
    private CaptionStyleCompat subStyle;
    private final WindowManager windowManager;

    public DialogPlayerSetting(final Context context, final PlayerView playerView, final Setting setting) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_setting, null);

        // Window and edge colours are transparent, there is no edge and the typeface is null, so
        // only the foreground and background colours come from the Setting. Applying the style
        // here changes the player even if the dialog is never shown.
        subStyle = new CaptionStyleCompat(setting.getFontColor(), setting.getBackgroundColor(), Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.TRANSPARENT, null);
        playerView.getSubtitleView().setStyle(subStyle);

        view.findViewById(R.id.dialog_filter_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        final TextView subFontGravity = view.findViewById(R.id.dialog_setting_font_gravity);
        // The position menu only rewrites the label with the chosen title; nothing is stored in
        // the Setting or applied to the subtitle view.
        final PopupMenu subFontGravityMenu = new PopupMenu(context, subFontGravity);
        // Ids 1 to 3 with matching order values keep the items in the order they are added.
        subFontGravityMenu.getMenu().add(Menu.FIRST, 1, 1, "پایین");
        subFontGravityMenu.getMenu().add(Menu.FIRST, 2, 2, "بالا");
        subFontGravityMenu.getMenu().add(Menu.FIRST, 3, 3, "وسط");
        subFontGravityMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                subFontGravity.setText(item.getTitle());
                return true;
            }
        });

        subFontGravity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subFontGravityMenu.show();
            }
        });

        final TextView subFontSize = view.findViewById(R.id.dialog_setting_font_size);
        // The label starts from the stored size, which need not be one of the five menu values
        // below.
        subFontSize.setText(String.valueOf(setting.getFontSize()));
        final PopupMenu subSizeMenu = new PopupMenu(context, subFontSize);
        subSizeMenu.getMenu().add("40");
        subSizeMenu.getMenu().add("50");
        subSizeMenu.getMenu().add("60");
        subSizeMenu.getMenu().add("70");
        subSizeMenu.getMenu().add("80");
        subSizeMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                subFontSize.setText(item.getTitle());
                // Menu titles are all digit strings, so parseInt succeeds. Choosing 60 stores 60
                // in the Setting and applies the same number to the subtitle view at once.
                setting.setFontSize(Integer.parseInt(item.getTitle().toString()));
                // The size is in pixels, so 40 means 40 pixels, not scaled sp.
                playerView.getSubtitleView().setFixedTextSize(TypedValue.COMPLEX_UNIT_PX, Integer.parseInt(item.getTitle().toString()));
                return true;
            }
        });

        subFontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subSizeMenu.show();
            }
        });

        final TextView subFontColor = view.findViewById(R.id.dialog_setting_font_color);
        subFontColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds a fresh picker; its alpha and brightness bars are attached, so
                // the chosen colour can carry transparency.
                new ColorPickerDialog.Builder(context)
                        .setTitle("ColorPicker Dialog")
                        .setPreferenceName("MyColorPickerDialog")
                        .setPositiveButton("انتخاب", new ColorEnvelopeListener() {
                            @Override
                            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                                setting.setFontColor(envelope.getColor());
                                // Rebuilt from the previous style, so the background, window
                                // colour, edge colour and typeface are kept while the edge type is
                                // forced to none. For example, after a red background pick,
                                // choosing white text gives white on red.
                                subStyle = new CaptionStyleCompat(envelope.getColor(), subStyle.backgroundColor, subStyle.windowColor, CaptionStyleCompat.EDGE_TYPE_NONE, subStyle.edgeColor, subStyle.typeface);
                                playerView.getSubtitleView().setStyle(subStyle);
                                // The label itself is tinted with the chosen colour as a preview.
                                subFontColor.setTextColor(envelope.getColor());
                            }
                        })
                        .setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling closes only the picker; subStyle and the Setting stay
                                // as they were.
                                dialog.dismiss();
                            }
                        })
                        .attachAlphaSlideBar(true)
                        .attachBrightnessSlideBar(true)
                        .setBottomSpace(12)
                        .show();
            }
        });

        final TextView subFontBackgroundColor = view.findViewById(R.id.dialog_setting_font_background_color);
        subFontBackgroundColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ColorPickerDialog.Builder(context)
                        .setTitle("ColorPicker Dialog")
                        .setPreferenceName("MyColorPickerDialog")
                        .setPositiveButton("انتخاب", new ColorEnvelopeListener() {
                            @Override
                            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                                setting.setBackgroundColor(envelope.getColor());
                                // Mirror of the text-colour handler: only the background colour
                                // changes and the current foreground is kept.
                                subStyle = new CaptionStyleCompat(subStyle.foregroundColor, envelope.getColor(), subStyle.windowColor, CaptionStyleCompat.EDGE_TYPE_NONE, subStyle.edgeColor, subStyle.typeface);
                                playerView.getSubtitleView().setStyle(subStyle);
                                subFontBackgroundColor.setTextColor(envelope.getColor());
                            }
                        })
                        .setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .attachAlphaSlideBar(true)
                        .attachBrightnessSlideBar(true)
                        .setBottomSpace(12)
                        .show();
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
}
