package cn.com.rallato.app.fragment;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import cn.com.rallato.app.FileItem;

/**
 * Runs ContactsGrid updates on the thread that owns this handler.
 */
class ContactsGridHandler extends Handler {
    final ContactsGrid grid;

    ContactsGridHandler(ContactsGrid grid) {
        this.grid = grid;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Drops the result code of msg.obj's title and falls through to case 2, so the adapter is
            // refreshed as well.
            case 3:
                String title = (String) msg.obj;
                grid.removeResultCode(title);
            case 2:
                if (msg.obj instanceof List) {
                    grid.items = (List) msg.obj;
                }
                grid.adapter.notifyDataSetChanged();
                break;

            // msg.obj must be a FileItem here.
            case 4:
                FileItem fileItem = (FileItem) msg.obj;
                grid.addFileItem(fileItem);
                break;

        }
    }
}
