/*
 * Displays series seasons as a list whose rows each hold a nested list of episode links. The outer
 * adapter binds a SeriesSeason to a title and gives its row RecyclerView a new SeriesLinkAdapter.
 * That inner adapter binds each SeriesLinks row to a title, a collapsible panel and two
 * DownloadableAdapter lists for dubbed and subbed files. The inner classes are non-static and use
 * the outer context field for inflation and layout managers.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.SeriesLinks;
import com.ralledor.maxis7567.filmjazab2.model.SeriesSeason;

import java.util.List;

public class SeriesSeasonAdapter extends RecyclerView.Adapter<SeriesSeasonAdapter.ViewHolder> {

    private Context context;
    private List<SeriesSeason> list;

    public SeriesSeasonAdapter(Context context, List<SeriesSeason> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_series_season,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindItem(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView seasonTitle;
        private RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            seasonTitle=itemView.findViewById(R.id.item_series_season_title);
            recyclerView=itemView.findViewById(R.id.item_series_season_rec);

            // The layout manager is set once per holder here, while bindItem only swaps the
            // adapter, so recycled season rows keep reusing it.
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }

        public void bindItem(SeriesSeason season){
            seasonTitle.setText(season.getSeasonName());

            // A fresh adapter per bind means the nested list shows this season's episodes, not
            // those of the item the row held before recycling.
            recyclerView.setAdapter(new SeriesLinkAdapter(season.getList()));
        }
    }


    /**
     * Inner (non-static) so it can use the enclosing adapter's context; it keeps no context of its
     * own.
     */
    class SeriesLinkAdapter extends RecyclerView.Adapter<SeriesLinkAdapter.ViewHolder>{

        private List<SeriesLinks> list;

        SeriesLinkAdapter(List<SeriesLinks> list){
            this.list=list;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_series_links,parent,false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bindItem(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{

            private TextView title;
            private View toggle;
            private RecyclerView dubed;
            private RecyclerView subed;
            private View listView;

            public ViewHolder(View itemView) {
                super(itemView);

                title=itemView.findViewById(R.id.item_series_link_title);
                toggle=itemView.findViewById(R.id.item_series_link_toggle);
                listView=itemView.findViewById(R.id.item_series_link_list_view);
                dubed=itemView.findViewById(R.id.item_series_link_dub_rec);
                subed=itemView.findViewById(R.id.item_series_link_sub_rec);

                // Both nested lists get their managers once, at holder creation; each bind only
                // replaces their adapters.
                dubed.setLayoutManager(new LinearLayoutManager(context));
                subed.setLayoutManager(new LinearLayoutManager(context));
            }

            /**
             * Each bind starts closed, as the layout does, so a recycled row does not keep the
             * open or closed state of its last item; the toggle flips the visibility of listView.
             */
            public void bindItem(SeriesLinks links){
                title.setText(links.getTitle());
                listView.setVisibility(View.GONE);
                // Dubbed and subbed files stay in separate lists, each with its own adapter built
                // from this item's lists on every bind.
                dubed.setAdapter(new DownloadableAdapter(context,links.getDubs()));
                subed.setAdapter(new DownloadableAdapter(context,links.getSubs()));

                // The listener is replaced on every bind and reads listView's current visibility
                // on each click, so no open or closed flag has to be stored or reset.
                toggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listView.getVisibility()==View.VISIBLE){
                            listView.setVisibility(View.GONE);
                        }else{
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }

    }

}
