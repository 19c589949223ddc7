/*
 * Shows a horizontal carousel of avatars that loops endlessly and lets the user pick one. The
 * adapter reports Integer.MAX_VALUE items and folds each position back onto the list with a
 * modulo, and a PagerSnapHelper settles one item in place. Every scroll event calls the layout
 * manager's scaleAndTranslateChildren. The save button reads the snapped item's adapter position
 * and reduces it the same way, then dismisses and hands the Avatar to ISelect. Like the other
 * dialogs here, show and dismiss add and remove the inflated view directly through the
 * WindowManager.
 */
package com.ralledor.maxis7567.filmjazab2.dialogs;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.Avatar;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;
import com.ralledor.maxis7567.filmjazab2.tools.SnappedLinearLayoutManager;

import java.util.List;

public class DialogAvatarSelector extends AppCompatDialog {
  private final WindowManager windowManager;
  private View view;

  public DialogAvatarSelector(Context context, List<Avatar> list, ISelect iSelect) {
    super(context);
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    view = LayoutInflater.from(context).inflate(R.layout.dialog_avatarselector, null);
    RecyclerView recyclerView = view.findViewById(R.id.dialog_avatar_rec);
    PagerSnapHelper snapHelper = new PagerSnapHelper();
    snapHelper.attachToRecyclerView(recyclerView);

    SnappedLinearLayoutManager layoutManager = new SnappedLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(new AvatarAdapter(context, list));
    // start near the middle of the endless list so it can be scrolled both ways
    recyclerView.scrollToPosition(1073741803);
    // The jump above lands 20 items short of this target, so the smooth scroll only animates
    // across those 20 items. The avatar at this position is list index 1073741823 % size, for
    // example 3 when there are five avatars.
    recyclerView.smoothScrollToPosition(1073741823);
    // Negative offsets pull every item except position 0 inward by 70 pixels on each side, so two
    // neighbours overlap by 140 pixels.
    recyclerView.addItemDecoration(new OverlapDecoration(-70));
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        layoutManager.scaleAndTranslateChildren();

      }
    });

    view.findViewById(R.id.dialog_avatar_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();

      }
    });
    view.findViewById(R.id.dialog_avatar_save).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The snapped view is null when no child is attached, and an empty list would make the
        // modulo divide by zero, so both cases fall to the toast.
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView != null && !list.isEmpty()) {
          // Adapter positions run far past the list, so they are folded back onto it: position 12
          // with five avatars gives index 2.
          int index = recyclerView.getChildAdapterPosition(snapView) % list.size();
          Avatar avatar = list.get(index);
          // Dismissing first removes the window view before the callback runs, so the caller
          // handles the choice with the carousel already gone.
          dismiss();
          iSelect.onSelect(avatar);
        } else {
          Toast.makeText(context, "Please select an avatar", Toast.LENGTH_SHORT).show();

        }
      }
    });
  }

  public interface ISelect {
    void onSelect(Avatar avatar);

  }

  @Override
  public void show() {
    // Skips the dialog's normal show path by attaching the inflated view with the dialog window's
    // layout parameters; dismiss removes this same view.
    windowManager.addView(view, getWindow().getAttributes());
  }

  @Override
  public void dismiss() {
    windowManager.removeViewImmediate(view);
  }

  private class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.ViewHolder> {
    private final Context context;
    private final List<Avatar> list;

    public AvatarAdapter(Context context, List<Avatar> list) {
      this.context = context;
      this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(context).inflate(R.layout.item_avatar, parent, false);
      return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
      // An empty list would make the modulo throw, so nothing is bound in that case.
      if (!list.isEmpty()) {
        holder.bindItems(list.get(position % list.size()));
      }
    }

    @Override
    public int getItemCount() {
      // A practically endless count lets the carousel scroll either way from its middle start;
      // onBindViewHolder wraps each position onto the real list.
      return Integer.MAX_VALUE;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
      ImageView imageView;

      ViewHolder(View view) {
        super(view);
        imageView = view.findViewById(R.id.avatarImageView);

        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
          }
        });

      }

      public void bindItems(Avatar avatar) {
        Picasso.load(context, avatar.getUrl(), imageView, 480);
      }
    }
  }

  public class OverlapDecoration extends RecyclerView.ItemDecoration {
    private final int overlapWidth;

    public OverlapDecoration(int overlapWidth) {
      this.overlapWidth = overlapWidth;
    }

    @Override
    public void getItemOffsets(@NonNull Rect rect, @NonNull View view, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state) {
      int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
      if (childAdapterPosition != 0) {
        rect.set(overlapWidth, 0, overlapWidth, 0);
      }
    }
  }
}
