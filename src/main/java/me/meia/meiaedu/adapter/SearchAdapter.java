/*
 * Lists search results with image, title, a speaker or team name, an optional company-and-position
 * line, and price. Each row view carries the result's id as a string tag, which onClick passes to
 * the listener. addMoreItem appends a further page to the same list and rebinds all rows.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.SearchData;
import me.meia.meiaedu.common.utils.MoneyFormatUtils;
import me.meia.meiaedu.widget.viewController.ImageLoader;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> implements View.OnClickListener{
    private OnItemClickListener onItemClickListener;
    public interface OnItemClickListener{
        void onItemClick(String id);
    }

    private Context mContext;
    private List<SearchData.Data>mData;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImg;
        TextView nameTxt;
        TextView speakerpositionTxt;
        TextView titleTxt;
        TextView mPriceTV, mOrigPriceTV;

        public ViewHolder(View itemView) {
            super(itemView);
            itemImg = (ImageView)itemView.findViewById(R.id.search_item_img);

            titleTxt = (TextView)itemView.findViewById(R.id.search_item_title);
            nameTxt = (TextView)itemView.findViewById(R.id.search_item_name);

            speakerpositionTxt = (TextView)itemView.findViewById(R.id.search_item_speaker_position);
            mPriceTV = (TextView)itemView.findViewById(R.id.price_tv);
            mOrigPriceTV = (TextView)itemView.findViewById(R.id.origin_price_tv);
        }

    }

    public SearchAdapter(final Context mContext, final List<SearchData.Data 
            >data){
        super();
        this.mContext = mContext;
        this.mData = data;
    }

    @Override
    public int getItemCount() {
        return mData == null?0:mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_search_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(this);
        return holder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(mData != null){
            // Stored as a String so the cast in onClick succeeds.
            holder.itemView.setTag(""+mData.get(position).getId());
            ImageLoader.loadImg(mContext,mData.get(position).getFirstimg(),holder.itemImg);
            holder.titleTxt.setText(mData.get(position).getName());
            // Falls back to the team name when no speaker name is set.
            if(!TextUtils.isEmpty(mData.get(position).getSpeakername())){
                holder.nameTxt.setText(mData.get(position).getSpeakername());
            }else{
                holder.nameTxt.setText(mData.get(position).getEduteamname());
            }
            // The line is shown only when a position is present, and then reads company, a space,
            // then position.
            if (!TextUtils.isEmpty(mData.get(position).getSpeakerposition())) {
                holder.speakerpositionTxt.setVisibility(View.VISIBLE);
                holder.speakerpositionTxt.setText(mData.get(position).getSpeakercompany()
                        +" "+mData.get(position).getSpeakerposition());
            } else {
                holder.speakerpositionTxt.setVisibility(View.GONE);
            }
            // A price of zero or less hides both price views. Example: price 99 with originprice
            // 199 shows the price through cour_detail_money and "¥199" struck through; price 99
            // with originprice 0 or 99 shows "¥99" and empties the second view.
            if(mData.get(position).getPrice() > 0) {
                if(mData.get(position).getOriginprice() > 0
                        && mData.get(position).getOriginprice() > mData.get(position).getPrice()) {
                    holder.mPriceTV.setText(mContext.getString(R.string.cour_detail_money, 
                            MoneyFormatUtils.moneyFormat(mData.get(position).getPrice())));
                    // A recycled view keeps this flag, but the else branch sets empty text, so
                    // nothing appears struck there.
                    holder.mOrigPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.mOrigPriceTV.setText("¥" + MoneyFormatUtils.moneyFormat(mData.get(position).getOriginprice()));
                } else {
                    holder.mPriceTV.setText("¥" + MoneyFormatUtils.moneyFormat(mData.get(position).getPrice()));
                    holder.mOrigPriceTV.setText("");
                }
                // Both views are made visible again because a recycled holder may have had them
                // hidden by a row with no price.
                holder.mPriceTV.setVisibility(View.VISIBLE);
                holder.mOrigPriceTV.setVisibility(View.VISIBLE);
            } else {
                holder.mPriceTV.setVisibility(View.GONE);
                holder.mOrigPriceTV.setVisibility(View.GONE);
            }
        }


    }

    //点击去监听
    @Override
    public void onClick(View v) {
        if(onItemClickListener != null){
            onItemClickListener.onItemClick((String) v.getTag());
        }
    }
    //加载更多addMore
    public void addMoreItem(List<SearchData.Data>newDatas){
        // Expects mData to be a non-null list that supports addAll.
        mData.addAll(newDatas);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        onItemClickListener = listener;
    }

}
