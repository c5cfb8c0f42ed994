/*
 * Backs a list of saved login histories, showing each entry's account name in an inflated row. The
 * list passed in is used in place, not copied, so the caller sees every deletion. When isRemove is
 * true each row shows a delete control. A tap on it removes the entry from the list, refreshes the
 * rows and deletes the matching record through LoginHistoryService.
 */
package com.daldara.game.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.LoginHistory;

import java.util.List;

public class SelectHistoriesListAdapter extends BaseAdapter {
    private Context context;
    private List<LoginHistory> contentList;
    private boolean isRemove;

    public SelectHistoriesListAdapter(Context context, List<LoginHistory> contentList,boolean isRemove) {
        super();
        this.context = context;
        this.contentList = contentList;
        this.isRemove = isRemove;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, but getItem and getView index into it directly, so they
        // need a non-null list.
        if (contentList == null) {
            return 0;
        }
        return contentList.size();
    }

    @Override
    public Object getItem(int position) {
        return contentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        LoginHistory item = contentList.get(position);


        if (convertView == null) {
            convertView = View.inflate(context, UtilResources.getLayoutId("ll_select_account_item"), null);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(UtilResources.getId("ll_name"));

            holder.layDelete = (LinearLayout) convertView.findViewById(UtilResources.getId("ll_delete"));
            // Visibility is set only when a row is first inflated. Recycled rows keep it, which
            // works because isRemove is fixed for the adapter's lifetime.
            if (isRemove) {
                holder.layDelete.setVisibility(View.VISIBLE);
            }else {
                holder.layDelete.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtName.setText(item.getAccount());

        // Rebound on every call because a recycled row can now show a different position. The
        // listener captures the item and position of this binding.
        holder.layDelete.setOnClickListener(new DeleteClick(item, position));
        return convertView;
    }


    static class ViewHolder {
        TextView txtName;
        LinearLayout layDelete;
    }

    /**
     * 删除条目
     *
     */
    private class DeleteClick implements View.OnClickListener {

        private int position;
        private LoginHistory loginHistory;

        public DeleteClick(LoginHistory item, int position) {
            this.position = position;
            this.loginHistory = item;

        }

        @Override
        public void onClick(View v) {

            // Removal goes by the position captured at bind time, and notifyDataSetChanged rebinds
            // the rows with fresh positions. For example, deleting row 0 of three leaves two
            // entries, which rebind as positions 0 and 1.
            contentList.remove(position);
            notifyDataSetChanged();
            LoginHistoryService service = new LoginHistoryService(context);
            // The database delete runs after the in-memory removal and uses the history id
            // captured with the item, not the position.
            service.delete(loginHistory.getHistoryId());//删除数据库中的历史登录数据

        }

    }
}
