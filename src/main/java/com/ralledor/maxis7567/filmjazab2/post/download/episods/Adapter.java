/*
 * Shows a list of Season items as rows with an image and a title, and reports taps through
 * IOnSelect. Each bind loads the picture through the tools Picasso wrapper when the item has one,
 * sets the title and installs a click listener that passes the row's adapter position to the
 * callback. The owner decides what that position selects.
 */
package com.ralledor.maxis7567.filmjazab2.post.download.episods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.Season;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;

import java.util.List;

public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

    private Context context;
    private List<Season> list;
    /**
     * Set once in the constructor and called from every row's click listener.
     */
    private IOnSelect iOnSelect;

    public Adapter(Context context, List<Season> list,IOnSelect iOnSelect) {
        this.context = context;
        this.list = list;
        this.iOnSelect=iOnSelect;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_episode,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindItem(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Implemented by the screen that owns the list; pos is a position in this adapter's list.
     */
    public interface IOnSelect{
        void selectedData(int pos);
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView pic;
        private TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            pic=itemView.findViewById(R.id.item_seasons_image);
            title=itemView.findViewById(R.id.item_seasons_title);
        }

        void bindItem(Season item){
            // An empty pic string clears the image a recycled row showed before.
            if(item.getPic().length()>0)
                 Picasso.load(context,item.getPic(),pic,360);
            else
                 pic.setImageDrawable(null);
            title.setText(item.getTitle());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, so it
                    // follows items that moved after binding; it can be RecyclerView.NO_POSITION
                    // while the row is being removed.
                    iOnSelect.selectedData(getAbsoluteAdapterPosition());
                }
            });
        }
    }

}
