/*
 * Lists the saved login histories in a login-styled dialog. Tapping a row decodes that history's
 * stored password with the device id as key, then sends the handler a message carrying the account
 * and the plain password, and dismisses the dialog. The adapter and the click handler share the
 * same list, so a row's position indexes it directly.
 */
package com.daldara.game.sdk.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.adapter.SelectHistoriesListAdapter;
import com.daldara.game.sdk.data.bean.LoginHistory;
import com.daldara.game.sdk.util.Utils;

import java.util.List;

/**
 * The saved accounts. Picking one sends the handler a message whose data holds "account" and the
 * decoded "password"; each row can also be deleted.
 */
public class SelectHistoriesUserDialog extends SdkDialog {

    public SelectHistoriesUserDialog(final Activity activity, final Handler handler, final List<LoginHistory> histories) {
        super(activity, UtilResources.getStyleId("ll_dialog_login"));
        setContentView(UtilResources.getLayoutId("ll_select_account"));
        ListView listView = (ListView) findViewById(UtilResources.getId("lv_accounts"));
        listView.setAdapter(new SelectHistoriesListAdapter(activity, histories, true));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoginHistory history = histories.get(position);
                Bundle data = new Bundle();
                data.putString("account", history.getAccount());
                // The device id is the key. The tests check a saved password with this same decode
                // and key.
                data.putString("password", new MD5Decode().authcodeDecode(history.getPassword(),
                        Utils.getInstance().getDeviceId(activity)));
                // The message's what field is left at its default, so the receiver tells this
                // message apart only by its data.
                Message msg = handler.obtainMessage();
                msg.setData(data);
                handler.sendMessage(msg);
                // Dismissing comes after sending, so the message is already queued when the dialog
                // closes.
                dismiss();
            }
        });
    }
}
