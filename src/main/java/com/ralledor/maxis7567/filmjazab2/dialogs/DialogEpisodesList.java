/*
 * Lists episode titles from a list of MediaFiles, one row each, and reports which row was tapped.
 * The inner Adapter reads the dialog's list and IOnSelect fields directly, so the list passed in
 * is held by reference and its size sets the row count. A tap passes the row's position to
 * selectedData and then dismisses, while the close button only dismisses.
 */
package com.ralledor.maxis7567.filmjazab2.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.MediaFiles;

import java.util.List;

public class DialogEpisodesList extends AppCompatDialog {
  private final WindowManager windowManager;
  private View view;
  private List<MediaFiles> list;
  private IOnSelect iOnSelect;

  public DialogEpisodesList(Context context, List<MediaFiles> list, IOnSelect iOnSelect) {
    super(context);
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    view = LayoutInflater.from(context).inflate(R.layout.dialog_episodes_list, null);

    this.list = list;
    this.iOnSelect = iOnSelect;

    view.findViewById(R.id.dialog_link_report_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });

    RecyclerView recyclerView = this.view.findViewById(R.id.dialog_episodes_list_rec);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.setAdapter(new Adapter());


  }

  public interface IOnSelect {
    void selectedData(int pos);

  }

  @Override
  public void show() {
    windowManager.addView(view, getWindow().getAttributes());
  }

  @Override
  public void dismiss() {
    windowManager.removeViewImmediate(view);

  }

  class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      // Uses the dialog's own context from getContext(), since the adapter keeps no context of its
      // own.
      return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_episodes_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
      ((TextView) holder.itemView.findViewById(R.id.item_dialog_episodes_list_title)).setText(list.get(position).getTitle());
      // Each bind replaces the row's click listener, so a recycled row never keeps the listener
      // from its earlier position.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The position is read when the row is tapped rather than captured at bind time, and the
          // callback runs before the dialog is dismissed.
          iOnSelect.selectedData(holder.getAbsoluteAdapterPosition());
          dismiss();
        }
      });

    }

    @Override
    public int getItemCount() {
      // An empty list shows no rows.
      return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

      public ViewHolder(@NonNull View itemView) {
        super(itemView);
      }
    }
  }
}
