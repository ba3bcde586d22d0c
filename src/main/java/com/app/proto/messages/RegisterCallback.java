/*
 * Receives the built register file descriptor from FileDescriptor.internalBuildGeneratedFileFrom
 * and writes it, its first message type and that type's accessor table into the static fields of
 * RegisterDescriptors.
 */
package com.app.proto.messages;

import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;

class RegisterCallback
implements InternalDescriptorAssigner
{
  @Override
  public ExtensionRegistry assignDescriptors(FileDescriptor descriptor)
  {
    // Stored first, because the next line reads it back through getFileDescriptor.
    RegisterDescriptors.fileDescriptor = descriptor;
    RegisterDescriptors.registerDescriptor = RegisterDescriptors.getFileDescriptor().getMessageTypes().get(0);
    RegisterDescriptors.registerFieldAccessor = new FieldAccessorTable(RegisterDescriptors.registerDescriptor, new String[] {
			  "Username","Uid","Nickname","Version","Password","Source","Email","Birthday","FaceUrl","Channel","Gender",
			  "Info","Mobile","Formal","IphoneToken","City","FaceVedio","MachineId","Msg","MessageType",
			  "Message","Radius","Longitude","Latitude","","","Type1","Type2","ThirdWid","ThirdPid","IsShare"});
    // A null return supplies no extension registry.
    return null;
  }
}
