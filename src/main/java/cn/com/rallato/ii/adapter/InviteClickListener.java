/*
 * Handles taps on one invite row. For an address-book contact (buddyType "0") it sends an SMS to
 * the contact's mobile number with the invitation text followed by the site URL. For buddyType "1"
 * it asks ImManager to add the contact's userId as a buddy, and any other type does nothing.
 */
package cn.com.rallato.ii.adapter;

import android.view.View;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.contancts.Contact;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.util.Constants;
import cn.com.rallato.ii.util.StringUtils;

/*
 * 邀请联系人监听器,用于区分通迅录，和好友,好友不需要发送短信
 */
class InviteClickListener implements View.OnClickListener {
    
    private final Contact contact;
    
    final ContactInviteAdapter outer;

    InviteClickListener(ContactInviteAdapter outer, Contact contact) {
        this.outer = outer;
        this.contact = contact;
    }
    
    @Override
    public void onClick(View v) {
        if("0".equals(contact.buddyType)){
            String msgText = outer.context.getString(R.string.invitation_text) + Constants.siteUrl;
            StringUtils.sendSms(outer.context, contact.mobile, msgText);
        }else if("1".equals(contact.buddyType)){
            ImManager.getInstance().addBuddy(contact.userId);
        }
        
    }
}
