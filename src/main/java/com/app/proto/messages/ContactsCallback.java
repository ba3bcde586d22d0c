/*
 * Stores the file descriptor that the protobuf runtime assigns in
 * ContactsDescriptors.fileDescriptor, and returns null so no extension registry is added.
 */
package com.app.proto.messages;

import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner;
import com.google.protobuf.ExtensionRegistry;

class ContactsCallback
implements InternalDescriptorAssigner
{
  @Override
  public ExtensionRegistry assignDescriptors(FileDescriptor descriptor)
  {
    ContactsDescriptors.fileDescriptor = descriptor;
    return null;
  }
}
