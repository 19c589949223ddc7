/*
 * Shows an update prompt by adding the inflated view straight to the WindowManager, which skips
 * the dialog's usual content handling. show and dismiss are overridden to add and remove that
 * view. With forceUpdate, the cancel button opens SupportActivity, the close icon is hidden and
 * nothing in the prompt dismisses it except the update button. Otherwise cancel and close both
 * report IUpdate.cancel and dismiss. The update button always dismisses and then calls
 * IUpdate.update.
 */
package com.ralledor.maxis7567.filmjazab2.dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.support.SupportActivity;

public class DialogUpdate extends AppCompatDialog {
    private View view;
    private final WindowManager windowManager;


    public DialogUpdate(@NonNull Context context, boolean forceUpdate, IUpdate callback) {
        super(context);
        // The WindowManager is fetched once here because both show and dismiss go through it.
        windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));

        view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);


        if (forceUpdate) {
            ((TextView) view.findViewById(R.id.dialog_update_message)).setText("\u0646\u0633\u062e\u0647 \u062c\u062f\u06cc\u062f \u0641\u06cc\u0644\u0645 \u062c\u0630\u0627\u0628 \u0645\u0646\u062a\u0634\u0631 \u0634\u062f\u0647. \u0628\u0631\u0627\u06cc \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0641\u06cc\u0644\u0645 \u062c\u0630\u0627\u0628 \u0628\u0627\u06cc\u062f \u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u06a9\u0646\u06cc\u062f.");
            ((TextView) view.findViewById(R.id.dialog_update_cancel)).setText("\u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc");
            // In forced mode this button opens SupportActivity without dismissing the prompt.
            view.findViewById(R.id.dialog_update_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, SupportActivity.class));
                }
            });
            // INVISIBLE hides the close icon but keeps its space in the layout.
            view.findViewById(R.id.dialog_link_report_close).setVisibility(View.INVISIBLE);

        } else {
            ((TextView) view.findViewById(R.id.dialog_update_message)).setText("\u0646\u0633\u062e\u0647 \u062c\u062f\u06cc\u062f \u0641\u06cc\u0644\u0645 \u062c\u0630\u0627\u0628 \u0645\u0646\u062a\u0634\u0631 \u0634\u062f\u0647. \u0628\u0631\u0627\u06cc \u062a\u062c\u0631\u0628\u0647 \u0628\u0647\u062a\u0631 \u0648 \u0627\u0645\u06a9\u0627\u0646\u0627\u062a \u062c\u062f\u06cc\u062f \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0641\u06cc\u0644\u0645 \u062c\u0630\u0627\u0628 \u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u06a9\u0646\u06cc\u062f.");

            view.findViewById(R.id.dialog_update_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.cancel();
                    dismiss();
                }
            });
            view.findViewById(R.id.dialog_link_report_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.cancel();
                    dismiss();
                }
            });
        }

        view.findViewById(R.id.dialog_update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view is removed before update runs.
                dismiss();
                callback.update();
            }
        });

    }

    @Override
    public void show() {
        // The view is added with the dialog window's own layout attributes. A show must come
        // before each dismiss, because removeViewImmediate fails for a view that is not attached.
        windowManager.addView(view, getWindow().getAttributes());
    }

    @Override
    public void dismiss() {
        windowManager.removeViewImmediate(view);
    }

    /**
     * Receives the user's choice: update from the update button, and cancel from the cancel or
     * close control when the update is optional.
     */
    public interface IUpdate {
        void update();

        void cancel();
    }


}
