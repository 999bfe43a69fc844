/*
 * Declares two methods that produce a MessageType from a CodedInputStream or a ByteString together
 * with an ExtensionRegistryLite.
 */
package com.google.protobuf;

/**
 * Abstract interface for parsing Protocol Messages.
 */
public interface x0_2<MessageType> {
    MessageType b(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException;

    MessageType a(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException;
}
