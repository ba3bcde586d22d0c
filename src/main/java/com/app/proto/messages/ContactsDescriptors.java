/*
 * Builds the contacts protobuf file descriptor once, on first class use, then takes six message
 * descriptors from it by position and pairs each with a field accessor table for reflective field
 * access. The lookups rely on the callback having set fileDescriptor before
 * internalBuildGeneratedFileFrom returns; if it is null, class initialization fails.
 */
package com.app.proto.messages;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;

public final class ContactsDescriptors {
	 static FileDescriptor fileDescriptor;
	 /**
	  * Descriptors are final, so each must be assigned exactly once in the static block.
	  */
	 static final Descriptor resultDescriptor;
	 static FieldAccessorTable resultFieldAccessor;
	 static final Descriptor contactDescriptor;
	 static FieldAccessorTable contactFieldAccessor;
	 static final Descriptor accountDescriptor;
	 static FieldAccessorTable accountFieldAccessor;
	 static final Descriptor nameDescriptor;
	 static FieldAccessorTable nameFieldAccessor;
	 static final Descriptor profileDescriptor;
	 static FieldAccessorTable profileFieldAccessor;
	 static final Descriptor typeValueDescriptor;
	 static FieldAccessorTable typeValueFieldAccessor;

	  // The callback stores the built file descriptor in fileDescriptor
	  static {
	    String[] descriptorData = new String[2];
	    descriptorData[0] = "";
	    descriptorData[1] = "";
	    ContactsCallback callback = new ContactsCallback();
	    FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new FileDescriptor[0], callback);
	    // Indices follow the message order in the built file, not the field order above: 3 feeds
	    // typeValueDescriptor, 4 profileDescriptor and 5 accountDescriptor.
	    resultDescriptor = getFileDescriptor().getMessageTypes().get(0);
	    // Each array gives one camel-case name per field, in the message's field order.
	    resultFieldAccessor = new FieldAccessorTable(resultDescriptor, new String[] { "Uid","", "ContactsList","ResultContacts","ResultCode"});
	    contactDescriptor = getFileDescriptor().getMessageTypes().get(1);
	    contactFieldAccessor = new FieldAccessorTable(contactDescriptor, new String[] {"Name","Phone"});
	    nameDescriptor = getFileDescriptor().getMessageTypes().get(2);
	    nameFieldAccessor = new FieldAccessorTable(nameDescriptor, new String[] {"FirstName","LastName"});
	    typeValueDescriptor = getFileDescriptor().getMessageTypes().get(3);
	    typeValueFieldAccessor = new FieldAccessorTable(typeValueDescriptor, new String[] {"Type","Value"});
	    profileDescriptor = getFileDescriptor().getMessageTypes().get(4);
	    profileFieldAccessor = new FieldAccessorTable(profileDescriptor, new String[] {"Nickname","Phone","FaceUrl","OtherId","UserName","Status","Name"});
	    accountDescriptor = getFileDescriptor().getMessageTypes().get(5);
	    accountFieldAccessor = new FieldAccessorTable(accountDescriptor, new String[] {"Username","Phone","Email"});
	  }
	  
	  /**
	   * Holds whatever the callback stored.
	   */
	  public static FileDescriptor getFileDescriptor()
	  {
	    return fileDescriptor;
	  }
}
