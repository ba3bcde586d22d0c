package com.app.proto.messages;

import com.a.a.cx;
import com.a.a.di;
import com.a.a.eg;

public final class RegisterDescriptors {
	 static cx registerDescriptor;
	 static eg registerFieldAccessor;
	 static di fileDescriptor;

	  // The callback stores the built file descriptor and sets up the accessors
	  static
	  {
	    String[] dataArrayOfString = new String[2];
	    dataArrayOfString[0] = "";
	    dataArrayOfString[1] = "";
	    RegisterCallback callback = new RegisterCallback();
	    di.a(dataArrayOfString, new di[0], callback);
	  }
	  
	  public static di getFileDescriptor()
	  {
	    return fileDescriptor;
	  }
}
