/*
 * Offers to buy one post outright, with a message that shows the post's price and switches its
 * wording and button label when the type is not "movies". The buy button sends the post id to
 * Api.buyMovie, closes this dialog and shows a loading dialog. Each of the three callbacks first
 * dismisses that loading dialog, then either opens the returned payment URL, shows the server's
 * message in a toast, or shows a non-cancelable DialogError. A second button opens
 * MoreBuySingleActivity instead.
 */
package com.ralledor.maxis7567.filmjazab2.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.more.MoreBuySingleActivity;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.melsavo.ktoastlib.KToast;

public class DialogBuySinglePost extends AppCompatDialog {
  private final WindowManager windowManager;
  private View view;

  public DialogBuySinglePost(Context context, Post post) {
    super(context);
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    view = LayoutInflater.from(context).inflate(R.layout.dialog_non_vip_warning_buy, null);

    ((TextView) view.findViewById(R.id.dialog_non_vip_text)).setText("این فیلم رو میتونید با قیمت " + post.getPrice() + " تومان خریداری کنید و برای همیشه در پروفایلتون وجود داره که بدون نیاز به اشتراک ماهانه میتونید دانلود و یا آنلاین ببینیدش");
    // Any type other than exactly "movies" gets the series wording, overwriting the text set just
    // above and relabelling the buy button.
    if (!post.getType().equals("movies")) {
      ((TextView) view.findViewById(R.id.dialog_non_vip_text)).setText("این سریال رو میتونید با قیمت " + post.getPrice() + " تومان خریداری کنید و برای همیشه در پروفایلتون وجود داره که بدون نیاز به اشتراک ماهانه میتونید دانلود و یا آنلاین ببینیدش");
      ((TextView) view.findViewById(R.id.dialog_non_vip_buy_single)).setText("خرید سریال");

    }
    view.findViewById(R.id.dialog_link_report_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
    // One loading dialog is created with this dialog and shared by all three response callbacks,
    // and each of them dismisses it before doing anything else.
    DialogLoading loading = new DialogLoading(context);
    view.findViewById(R.id.dialog_non_vip_buy_single).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        JsonObject jsonObject = new JsonObject();
        // The request body carries only the post id, under the key "id".
        jsonObject.addProperty("id", post.getId());

        Api.buyMovie(context, new Response<JsonObject>() {
          @Override
          public void respond(JsonObject result) {
            loading.dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The success result must contain a "url" string; it is opened with ACTION_VIEW, so
            // whichever app handles that link takes over.
            intent.setData(Uri.parse(result.get("url").getAsString()));
            context.startActivity(intent);
          }
        }, new ResponseError<JsonObject>() {
          @Override
          public void error(RespondError<JsonObject> error) {
            loading.dismiss();
            // The context is cast to Activity here, so this dialog must be built from an Activity,
            // and the error body must contain a "message" string.
            KToast.errorToast((Activity) context, error.getRespond().get("message").getAsString(), Gravity.BOTTOM, 1000, 2343);
          }
        }, new LocalError() {
          @Override
          public void error(String e) {
            loading.dismiss();
            // Retry does nothing here, so the dialog only informs the user.
            new DialogError(context, false, new DialogError.IDialogError() {
              @Override
              public void retry() {
              }
            }).show();
          }
        }, jsonObject);
        // This dialog closes at once and the loading dialog is shown until the response arrives.
        dismiss();
        loading.show();
      }
    });
    ((TextView) view.findViewById(R.id.dialog_non_vip_buy)).setText("فیلم و سریال های بیشتر");
    ((TextView) view.findViewById(R.id.dialog_non_vip_buy)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    view.findViewById(R.id.dialog_non_vip_buy).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        context.startActivity(new Intent(context, MoreBuySingleActivity.class));
        dismiss();
      }
    });
  }

  @Override
  public void show() {
    // Attaches the view directly through the WindowManager with the dialog window's parameters;
    // dismiss removes the same view.
    windowManager.addView(view, getWindow().getAttributes());
  }

  @Override
  public void dismiss() {
    windowManager.removeViewImmediate(view);
  }
}
