/*
 * Holds the register message's descriptor state; running the static initializer builds the file
 * and lets RegisterCallback fill these fields.
 */
package com.app.proto.messages;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;

public final class RegisterDescriptors {
	 /**
	  * Not final, because RegisterCallback, another class, assigns them.
	  */
	 static Descriptor registerDescriptor;
	 static FieldAccessorTable registerFieldAccessor;
	 static FileDescriptor fileDescriptor;

	  // The callback stores the built file descriptor and sets up the accessors
	  static
	  {
	    String[] descriptorData = new String[2];
	    descriptorData[0] = "";
	    descriptorData[1] = "";
	    RegisterCallback callback = new RegisterCallback();
	    FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new FileDescriptor[0], callback);
	  }
	  
	  /**
	   * Set by RegisterCallback during static initialization.
	   */
	  public static FileDescriptor getFileDescriptor()
	  {
	    return fileDescriptor;
	  }
}
