/*
 * Lists speakers with avatar, cnname, and company and position lines that are hidden when empty.
 * Each row view is tagged with the speaker's id, and a tap passes it to the listener's onItemClick
 * as a String. addMoreItem appends a further page to the same list and rebinds every row.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.SpeakerListResult;
import me.meia.meiaedu.widget.viewController.ImageLoader;

public class SpeakerListAdapter extends RecyclerView.Adapter<SpeakerListAdapter.ViewHolder> implements View.OnClickListener{

    private Context mContext;
    /**
     * Holds the list passed to the constructor itself, not a copy, so addMoreItem grows the
     * caller's list in place.
     */
    List<SpeakerListResult.Data> mData;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(String id);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView speakerImg;
        TextView speakerName;
        TextView speakerCompany;
        TextView speakerPosition;

        public ViewHolder(View itemView) {
            super(itemView);
            speakerImg = (CircleImageView) itemView.findViewById(R.id.civ_item_img);
            speakerName = (TextView) itemView.findViewById(R.id.tv_item_name);
            speakerCompany = (TextView) itemView.findViewById(R.id.tv_item_company);
            speakerPosition = itemView.findViewById(R.id.tv_speaker_position);
        }
    }

    public SpeakerListAdapter(final Context mContext,final List<SpeakerListResult.Data> mData) {
        super();
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_list_speaker_item, parent, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getItemCount already returns 0 for null or empty data, so this only guards against a
        // bind with no items.
        if(mData == null || mData.size() <= 0){
            return;
        }
        SpeakerListResult.Data data = mData.get(position);
        // onClick casts this tag to String, so getId must yield a String for the click to reach
        // the listener.
        holder.itemView.setTag(data.getId());
        ImageLoader.loadUserImg(mContext, data.getHead(), holder.speakerImg);
        holder.speakerName.setText(data.getCnname());
        String company = data.getCompany();
        // Visibility is set in both branches because holders are recycled: a row without a company
        // must hide a view that an earlier row showed.
        if(TextUtils.isEmpty(company)){
            holder.speakerCompany.setVisibility(View.GONE);
        }else {
            holder.speakerCompany.setVisibility(View.VISIBLE);
            holder.speakerCompany.setText(company);
        }
        String speakerPosition = data.getPosition();
        if(TextUtils.isEmpty(speakerPosition)) {
            holder.speakerPosition.setVisibility(View.GONE);
        }else {
            holder.speakerPosition.setVisibility(View.VISIBLE);
            holder.speakerPosition.setText(speakerPosition);
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onClick(final View v) {
        if(onItemClickListener != null) {
            onItemClickListener.onItemClick((String) v.getTag());
        }
    }

    //加载更多addMore
    public void addMoreItem(List<SpeakerListResult.Data> newDatas) {
        // Ignored when the adapter was built with null data; otherwise the new speakers go at the
        // end and all rows rebind.
        if(mData != null) {
            mData.addAll(newDatas);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(final OnItemClickListener listener){
        onItemClickListener = listener;
    }
}
