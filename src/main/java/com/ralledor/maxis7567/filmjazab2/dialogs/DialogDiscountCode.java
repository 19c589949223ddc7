/*
 * Asks for a discount code. The pay button closes the dialog and then passes the typed text,
 * unchecked and possibly empty, to IDiscountCode.confirm, while the close button only dismisses.
 */
package com.ralledor.maxis7567.filmjazab2.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.ralledor.maxis7567.filmjazab2.R;

public class DialogDiscountCode extends AppCompatDialog {
  private final WindowManager windowManager;
  private View view;

  public DialogDiscountCode(Context context, IDiscountCode iDiscountCode) {
    super(context);
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    view = LayoutInflater.from(context).inflate(R.layout.dialog_discount_input, null);

    view.findViewById(R.id.dialog_discount_code_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
    view.findViewById(R.id.dialog_discount_pay).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
        // The click parameter named view shadows the field, so the input is looked up through
        // DialogDiscountCode.this.view; the text is read after dismiss, which only detaches the
        // view from the window.
        iDiscountCode.confirm(((EditText) DialogDiscountCode.this.view.findViewById(R.id.dialog_discount_input)).getText().toString());
      }
    });
  }

  public interface IDiscountCode {
    void confirm(String code);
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
