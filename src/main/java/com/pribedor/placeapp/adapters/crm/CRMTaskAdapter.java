/*
 * Lists tasks as "company - project - action" with a time, in one of two layouts chosen by Type.
 * DATE rows use item_crm_task2 and show day and month above the time. HOUR rows use item_crm_task
 * and show only the time. Tapping a row loads the task's project by id and opens
 * ProjectDetailFragment in the main activity's frame.
 */
package com.pribedor.placeapp.adapters.crm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.controls.db.crm.ProjectTableAdapter;
import com.pribedor.placeapp.fragments.crm.ProjectDetailFragment;
import com.pribedor.placeapp.objects.crm.Task;
import com.sollatra.cemacsf.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CRMTaskAdapter extends RecyclerView.Adapter<CRMTaskAdapter.ViewHolder> {
    /**
     * The Type is fixed for the adapter's lifetime: onCreateViewHolder picks the layout from it,
     * and onBindViewHolder picks the text format from it.
     */
    public enum Type{DATE,HOUR};

    private final DecimalFormat mTimeFormater;
    private final SimpleDateFormat mDateFormater;

    List<Task> mData;
    Context mContext;
    Type mType;

    public CRMTaskAdapter(Context context, List<Task> list, Type type) {
        mDateFormater = new SimpleDateFormat("dd/MM");
        // This cast holds only while the default-locale NumberFormat is a DecimalFormat. The "00"
        // pattern applied below pads minutes to two digits, while the hour is not padded, so hour
        // 9 and minute 5 show as "9:05".
        mTimeFormater = (DecimalFormat)NumberFormat.getInstance();
        mData = list;
        mContext = context;
        mType = type;
        mTimeFormater.applyPattern("00");
    }

    @Override
    public CRMTaskAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Sets the view that the adapter will use to display the items in the list
        View mView = mType == Type.DATE ? LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_task2, parent, false) : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_task, parent, false);
        ViewHolder vh = new ViewHolder(mView);

        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Task item =mData.get(position);
        holder.tvName.setText(item.getCompanyName() + " - "+item.getProjectName() +" - "+item.getAction());
        if(mType == Type.DATE) {
            // The action date is read as epoch milliseconds and only day and month are shown, e.g.
            // "07/03", then a newline and the time.
            holder.tvTime.setText(mDateFormater.format(new Date(item.getActionDate())));
            holder.tvTime.append("\n");
            holder.tvTime.append(item.getHour()+":"+mTimeFormater.format(item.getMinute()));
        }
        else {
            holder.tvTime.setText(item.getHour() + ":" + mTimeFormater.format(item.getMinute()));
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvTime;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView)itemView.findViewById(R.id.tv_title);
            tvTime  = (TextView)itemView.findViewById(R.id.tv_time);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CRMMainActivity)mContext).addFragment(ProjectDetailFragment.newInstance(ProjectTableAdapter.getInstance(mContext).getProjectById(mData.get(getLayoutPosition()).getProjectId())), R.id.frame_main, R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out, R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
                }
            });
        }
    }
}
