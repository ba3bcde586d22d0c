/*
 * Adapter for a group list whose rows show a group avatar, a name and a formatted member count
 * taken from IMSDKJni.GroupParams entries. setGroups stores the list without notifying the view.
 * getView reuses rows through GroupViewHolder and fills them only when the entry is a GroupParams.
 */
package cn.com.rallato.ii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.GroupParams;
import cn.com.rallato.ii.util.StringUtils;
import cn.com.rallato.ui.view.MaskImage;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

    private List groups;
    
    private Context context;
    
    private BitmapUtils imageLoader;

    /**
     * Format pattern from the group_member_count resource, read once in the constructor and filled
     * with each group's member count in getView.
     */
    private String memberCountFormat;
    
    public GroupListAdapter(Context context,
            BitmapUtils imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        memberCountFormat = this.context.getResources().getString(R.string.group_member_count);
    }
    
    public void setGroups(List groups) {
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups == null ? null : groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if(convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.group_item, null);
            holder.memberCountText = (TextView) convertView.findViewById(R.id.group_count);
            holder.nameText = (TextView) convertView.findViewById(R.id.group_name);
            holder.avatar = (MaskImage) convertView.findViewById(R.id.group_avatar);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        
        // Entries that are not GroupParams are left unbound.
        if(groups.get(position) instanceof GroupParams) {
            GroupParams group = (GroupParams)groups.get(position);
            // The avatar address is a thumbnail URL built from a fixed image host and the group's
            // GroupPortraitKey.
            String portraitUrl = StringUtils.buildThumbUrl("http://img.app.example:80/", group.GroupPortraitKey);
            // GroupMemberCount is passed to String.format as the argument for the
            // group_member_count pattern.
            holder.memberCountText.setText(String.format(memberCountFormat, group.GroupMemberCount));
            holder.nameText.setText(group.GroupName);
            imageLoader.display(holder.avatar, portraitUrl);
        }
        return convertView;
    }

}
