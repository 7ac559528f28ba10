/*
 * Shows share targets from two parallel arrays, one icon resource and one label per position. Each
 * row view is tagged with its position, and onClick passes the view and that position to the
 * listener.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.meia.meiaedu.R;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> implements View.OnClickListener{
    private Context mContext;
    private String[] mNames;
    private int[] mImgs;

    private OnItemClickListener onItemClickListener;
    public interface OnItemClickListener{
        void onItemClick(View v, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mTypeImg;
        TextView mTypeTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            mTypeImg = (ImageView)itemView.findViewById(R.id.course_type_img);
            mTypeTxt = (TextView)itemView.findViewById(R.id.course_type_text);
        }
    }

    public ShareAdapter(Context context, int[] imgArr,  String[] nameArr) {
        mContext = context;
        mImgs = imgArr;
        mNames = nameArr;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_share_plate_item,parent,false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // mImgs must be at least as long as mNames, because getItemCount uses the names' length
        // and this reads the same index from both arrays.
        holder.mTypeImg.setImageResource(mImgs[position]);
        holder.mTypeTxt.setText(mNames[position]);
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mNames.length;
    }

    @Override
    public void onClick(View v) {
        if(onItemClickListener != null){
            // Unboxes the Integer tag set in onBindViewHolder.
            onItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener clickListener){
        onItemClickListener = clickListener;
    }
}
