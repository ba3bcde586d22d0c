package com.app.proto.messages;

import com.a.a.cx;
import com.a.a.di;
import com.a.a.eg;

public final class ContactsDescriptors {
	 static di fileDescriptor;
	 static final cx resultDescriptor;
	 static eg resultFieldAccessor;
	 static final cx contactDescriptor;
	 static eg contactFieldAccessor;
	 static final cx accountDescriptor;
	 static eg accountFieldAccessor;
	 static final cx nameDescriptor;
	 static eg nameFieldAccessor;
	 static final cx profileDescriptor;
	 static eg profileFieldAccessor;
	 static final cx typeValueDescriptor;
	 static eg typeValueFieldAccessor;

	  // The callback stores the built file descriptor in fileDescriptor
	  static {
	    String[] dataArrayOfString = new String[2];
	    dataArrayOfString[0] = "";
	    dataArrayOfString[1] = "";
	    ContactsCallback callback = new ContactsCallback();
	    di.a(dataArrayOfString, new di[0], callback);
	    resultDescriptor = (cx)getFileDescriptor().d().get(0);
	    resultFieldAccessor = new eg(resultDescriptor, new String[] { "Uid","", "ContactsList","ResultContacts","ResultCode"});
	    contactDescriptor = (cx)getFileDescriptor().d().get(1);
	    contactFieldAccessor = new eg(contactDescriptor, new String[] {"Name","Phone"});
	    nameDescriptor = (cx)getFileDescriptor().d().get(2);
	    nameFieldAccessor = new eg(nameDescriptor, new String[] {"FirstName","LastName"});
	    typeValueDescriptor = (cx)getFileDescriptor().d().get(3);
	    typeValueFieldAccessor = new eg(typeValueDescriptor, new String[] {"Type","Value"});
	    profileDescriptor = (cx)getFileDescriptor().d().get(4);
	    profileFieldAccessor = new eg(profileDescriptor, new String[] {"Nickname","Phone","FaceUrl","OtherId","UserName","Status","Name"});
	    accountDescriptor = (cx)getFileDescriptor().d().get(5);
	    accountFieldAccessor = new eg(accountDescriptor, new String[] {"Username","Phone","Email"});
	  }
	  
	  public static di getFileDescriptor()
	  {
	    return fileDescriptor;
	  }
}
