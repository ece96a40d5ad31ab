/*
 * Fills a login screen's account drop-down from the session's saved account list, skipping the
 * list's first entry and turning the final row into an option to log in with another account. Each
 * account row shows the text before the first comma of its stored string, plus a delete icon.
 * Tapping the icon removes that account from the session, refreshes this list and asks the
 * activity to reset its chooser view.
 */
package com.galtalix.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtalix.activity.FCLoginActivity;
import com.galtalix.user.FCUserSession;
import com.galtalix.utils.CollectionUtils;
import com.galtalix.utils.RUtils;

public class AccountChooserAdapter extends BaseAdapter {

    private FCLoginActivity activity;

    public AccountChooserAdapter(FCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return CollectionUtils.size(FCUserSession.instance().getAccountList());
    }

    @Override
    public Object getItem(int position) {
        // Reads one entry ahead, so the first stored account is never listed, and the row at the
        // list's last index returns null to mark the other-login row. With three accounts, rows 0,
        // 1 and 2 give entries 1, 2 and null.
        return CollectionUtils.isEmpty(FCUserSession.instance().getAccountList()) || position == (FCUserSession.instance().getAccountList().size() - 1)
                ? null : FCUserSession.instance().getAccountList().get(position + 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(RUtils.getLayoutId("fc_account_chooser_item"), null);
            holder.tvAccountName = (TextView) convertView.findViewById(RUtils.getViewId("fc_account_name"));
            holder.imageDelete = (ImageView) convertView.findViewById(RUtils.getViewId("fc_account_delete"));
            holder.imageType = (ImageView) convertView.findViewById(RUtils.getViewId("fc_account_list_type_image"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String account = (String) getItem(position);
        if (account == null) {// 最后一项
            holder.tvAccountName.setText(RUtils.getStringId("fc_account_choose_other_login_button"));
            holder.imageDelete.setVisibility(View.GONE);
            holder.imageType.setVisibility(View.GONE);
        } else {
            // Only the first comma-separated field is shown as the account name.
            String[] accountInfo = account.split(",");
            holder.tvAccountName.setText(accountInfo[0]);
            // The listener is set again on every bind, so a recycled row deletes the account it
            // now shows rather than one it showed earlier.
            holder.imageDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FCUserSession.instance().cleanAccountInfo(account);
                    notifyDataSetChanged();
                    activity.resetAccountChooserView();
                }
            });
            holder.imageDelete.setVisibility(View.VISIBLE);
            holder.imageType.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public static class ViewHolder {
        TextView tvAccountName;
        ImageView imageDelete;
        ImageView imageType;
    }
}
