package com.app.proto.messages;

import com.a.a.cx;
import com.a.a.di;
import com.a.a.dj;
import com.a.a.dq;
import com.a.a.eg;

class RegisterCallback
implements dj
{
  @Override
  public dq a(di descriptor)
  {
    RegisterDescriptors.fileDescriptor = descriptor;
    RegisterDescriptors.registerDescriptor = (cx)RegisterDescriptors.getFileDescriptor().d().get(0);
    RegisterDescriptors.registerFieldAccessor = new eg(RegisterDescriptors.registerDescriptor, new String[] {
			  "Username","Uid","Nickname","Version","Password","Source","Email","Birthday","FaceUrl","Channel","Gender",
			  "Info","Mobile","Formal","IphoneToken","City","FaceVedio","MachineId","Msg","MessageType",
			  "Message","Radius","Longitude","Latitude","","","Type1","Type2","ThirdWid","ThirdPid","IsShare"});
    return null;
  }
}
