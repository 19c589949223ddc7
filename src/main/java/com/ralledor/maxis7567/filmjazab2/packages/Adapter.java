/*
 * Lists purchasable packages. Each row shows a title, the list price struck through and the
 * selling price, both formatted by PriceConvertor. A package whose selling price is zero is
 * treated as sold at full price, and its struck-through price is hidden. Tapping a row opens
 * PurchaseActivity with that row's Packages object as the "data" extra.
 */
package com.ralledor.maxis7567.filmjazab2.packages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.Packages;
import com.ralledor.maxis7567.filmjazab2.tools.PriceConvertor;

import java.util.List;

public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

    private List<Packages> list;
    private Context context;

    /**
     * Starts at 0; getSelected reads it, and nothing in this class assigns it.
     */
    public int selectedPos;

    public Adapter(Context context, List<Packages> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_package, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindItem(list.get(position));
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns the package at selectedPos. If the list is empty or the position is past its end,
     * List.get throws.
     */
    public Packages getSelected() {
        return list.get(selectedPos);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView price;
        private TextView sellPrice;
        private View view;

        public ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.item_package_title);
            price = itemView.findViewById(R.id.item_package_price);
            sellPrice = itemView.findViewById(R.id.item_package_sellprice);
            view = itemView.findViewById(R.id.item_package_view);

            // The strike-through flag is added once per holder; recycled holders keep it for every
            // row they later show.
            price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        void bindItem(Packages item) {
            title.setText(item.getTitle());

            // This writes into the model object itself, so the adjusted price also travels in the
            // intent extra. For example, price 50000 with sellPrice 0 becomes sellPrice 50000, and
            // PurchaseActivity then shows no discount.
            if (item.getSellPrice() == 0)
                item.setSellPrice(item.getPrice());

            price.setText(PriceConvertor.Convert(item.getPrice()));
            sellPrice.setText(PriceConvertor.Convert(item.getSellPrice()));

            // Both branches set visibility because holders are reused across rows with different
            // prices.
            if (item.getPrice() == item.getSellPrice()) {
                price.setVisibility(View.GONE);
            }
            else {
                price.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is passed as a Serializable extra, and PurchaseActivity reads it
                    // back under the same "data" key.
                    context.startActivity(new Intent(context, PurchaseActivity.class).putExtra("data", item));
                }
            });
        }
    }
}
