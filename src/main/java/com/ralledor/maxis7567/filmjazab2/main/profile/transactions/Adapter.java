/*
 * Renders a list of Transaction objects as RecyclerView rows. onCreateViewHolder inflates
 * item_transaction for each row, and the ViewHolder looks up its four TextViews once.
 * onBindViewHolder then passes the transaction at that position to bindItem, which fills those
 * views. The adapter keeps the caller's list reference, so the row count and contents follow
 * whatever that list holds.
 */
package com.ralledor.maxis7567.filmjazab2.main.profile.transactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.Transaction;
import com.ralledor.maxis7567.filmjazab2.tools.PriceConvertor;

import java.util.List;

public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

    private Context context;
    /**
     * Used directly as the data source: getItemCount returns its size, and onBindViewHolder
     * indexes into it by position.
     */
    private List<Transaction> list;

    public Adapter(Context context, List<Transaction> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_transaction,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull Adapter.ViewHolder holder, int position) {
        holder.bindItem(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Declared as a non-static inner class so bindItem can reach the adapter's context for color
     * resources.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView refid;
        private TextView date;
        private TextView price;
        private TextView status;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            refid = itemView.findViewById(R.id.item_transaction_refid);
            date = itemView.findViewById(R.id.item_transaction_date);
            price = itemView.findViewById(R.id.item_transaction_price);
            status = itemView.findViewById(R.id.item_transaction_status);

        }

        public void bindItem(Transaction item) {

            refid.setText(item.getRefID());
            date.setText(item.getDate());
            // The price arrives as a string and is parsed to a long before formatting, so a null
            // or non-numeric price throws NumberFormatException during binding.
            price.setText(PriceConvertor.Convert(Long.parseLong(item.getPrice())) + " تومان");
            status.setText(item.getStatus());

            // Only an exact match with this one status literal turns the text green; any other
            // status is shown in red, and a null status throws here.
            if(item.getStatus().equals("تراکنش موفق")){
                status.setTextColor(context.getResources().getColor(com.melsavo.ktoastlib.R.color.green));
            }else {
                status.setTextColor(context.getResources().getColor(com.melsavo.ktoastlib.R.color.red));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }
    }

}
