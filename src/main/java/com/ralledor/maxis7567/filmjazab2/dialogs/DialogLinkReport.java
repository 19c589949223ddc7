/*
 * Collects a free-text problem report about the item with the given id and sends it with
 * Api.linkReport. Send does nothing while the text is blank; otherwise it starts the request and
 * removes the overlay without waiting for the answer. Success shows a toast. Either error path
 * opens a DialogError whose retry runs the send handler again, using the text still held in the
 * removed view. The context is cast to Activity, so it must be one.
 */
package com.ralledor.maxis7567.filmjazab2.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.melsavo.ktoastlib.KToast;

public class DialogLinkReport extends AppCompatDialog {

    private View view;
    private final WindowManager windowManager;

    public DialogLinkReport(Context context, int id, String type){
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_link_report,null);
        // Only the exact string "movies" gets the film hint. Any other value, including different
        // casing, gets the series hint asking for season and episode.
        if(type.equals("movies"))
            ((TextView)view.findViewById(R.id.dialog_non_vip_text)).setHint("تعریف کن ببینم داستان چیه، که سریع جمعش کنیم...");
        else
            ((TextView)view.findViewById(R.id.dialog_non_vip_text)).setHint("حتماً فصل و قسمت دقیق سریال رو همراه با موردتون بگید تا سریع تر براتون ردیفش کنم...");
        view.findViewById(R.id.dialog_link_report_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.dialog_link_report_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = ((TextView)DialogLinkReport.this.view.findViewById(R.id.dialog_non_vip_text)).getText().toString();
                // Whitespace-only text counts as empty, so "  " trims to length 0 and nothing is
                // sent. When something is sent, it is the untrimmed text.
                if(text.trim().length() > 0){
                    Api.linkReport(context, new Response<JsonObject>() {
                        @Override
                        public void respond(JsonObject object) {
                            KToast.successToast((Activity) context, "گزارش شما ثبت شد", Gravity.BOTTOM, 1000, 234);
                        }
                    }, new ResponseError<JsonObject>() {
                        @Override
                        public void error(RespondError<JsonObject> error) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This path passes true and the LocalError path passes false;
                                    // what the flag changes is decided inside DialogError.
                                    new DialogError(context, true, new DialogError.IDialogError() {
                                        @Override
                                        public void retry() {
                                            // Re-enters this click handler, which reads the text
                                            // again from the detached view, sends it anew and
                                            // dismisses again.
                                            onClick(DialogLinkReport.this.view);
                                        }
                                    }).show();
                                }
                            });
                        }
                    }, new LocalError() {
                        @Override
                        public void error(String info) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new DialogError(context, false, new DialogError.IDialogError() {
                                        @Override
                                        public void retry() {
                                            onClick(DialogLinkReport.this.view);
                                        }
                                    }).show();
                                }
                            });
                        }
                    }, id, text);
                    // Runs right after the request is started, so the overlay is gone before any
                    // callback arrives.
                    dismiss();
                }
            }
        });
    }

    @Override
    public void show() {
        // Adds the overlay using the dialog window's attributes instead of showing the dialog
        // window itself.
        windowManager.addView(view,getWindow().getAttributes());
    }

    @Override
    public void dismiss() {
        // a retry resends after the view was already removed
        try{
            windowManager.removeViewImmediate(view);
        }catch (Exception e){}
    }
}
