/*
 * Shows an error with a retry button whose callback runs before the dialog is dismissed. When
 * cancel is false the close button is hidden, which leaves retry as the only button that closes
 * it. setMessage returns this so it can be chained, as in new
 * DialogError(...).setMessage(text).show().
 */
package com.ralledor.maxis7567.filmjazab2.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.ralledor.maxis7567.filmjazab2.R;

public class DialogError extends AppCompatDialog {
  private final WindowManager windowManager;
  private View view;

  public DialogError(Context context, boolean cancel, IDialogError iDialogError) {
    super(context);
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    view = LayoutInflater.from(context).inflate(R.layout.dialog_error, null);

    if (!cancel) {
      // GONE rather than INVISIBLE, so the hidden close button also takes no space.
      view.findViewById(R.id.dialog_link_report_close).setVisibility(View.GONE);
    } else {
      view.findViewById(R.id.dialog_link_report_close).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dismiss();
        }
      });

    }

    view.findViewById(R.id.dialog_error_retry).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        iDialogError.retry();
        dismiss();

      }
    });

  }

  public interface IDialogError {
    void retry();
  }

  public DialogError setMessage(String text) {
    ((TextView) view.findViewById(R.id.dialog_non_vip_text)).setText(text);
    return this;
  }

  @Override
  public void show() {
    // Like the other dialogs here, the view is added directly to the WindowManager with the dialog
    // window's parameters.
    windowManager.addView(view, getWindow().getAttributes());
  }

  @Override
  public void dismiss() {
    windowManager.removeViewImmediate(view);
  }
}
