/*
 * Protobuf-style request message that holds an app id and an SDK version as string fields 1 and 2,
 * plus any unrecognised fields. The adapter encodes the two known fields and then writes the
 * unknown fields back unchanged. Decoding fills a Builder and builds the message from it, so
 * unknown fields survive a round trip.
 */
package com.milavex.sdk.support;

import com.milavex.sdk.share.proto.EncodingType;
import com.milavex.sdk.share.proto.MessageAdapter;
import com.milavex.sdk.share.proto.MessageBase;
import com.milavex.sdk.share.proto.ProtoMessage;
import com.milavex.sdk.share.proto.ProtoWriter;

import java.io.IOException;

/** SDK 配置请求体 */
public final class SdkConfigRequest extends ProtoMessage<SdkConfigRequest, SdkConfigRequest.Builder> {
  public static final MessageAdapter<SdkConfigRequest> ADAPTER = new SdkConfigRequestAdapter();

  private static final long serialVersionUID = 0L;

  public final String appId;

  public final String sdkVersion;

  public SdkConfigRequest(String appId, String sdkVersion, UnknownFieldSet unknownFields) {
    super(ADAPTER, unknownFields);
    this.appId = appId;
    this.sdkVersion = sdkVersion;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SdkConfigRequest)) return false;
    SdkConfigRequest o = (SdkConfigRequest) other;
    // Unknown fields count toward equality, so two requests with the same app id and version but
    // different extra fields are not equal.
    return unknownFields().equals(o.unknownFields())
        && Equality.equal(appId, o.appId)
        && Equality.equal(sdkVersion, o.sdkVersion);
  }

  @Override
  public int hashCode() {
    // A computed hash of 0 cannot be told apart from "not cached yet", so in that case it is
    // recomputed on every call.
    int result = cachedHashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (appId != null ? appId.hashCode() : 0);
      result = result * 37 + (sdkVersion != null ? sdkVersion.hashCode() : 0);
      cachedHashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (appId != null) builder.append(", appId=").append(appId);
    if (sdkVersion != null) builder.append(", sdkVersion=").append(sdkVersion);
    // Swaps the leading ", " for the class prefix. Example: appId "a" and sdkVersion "1" give
    // "SdkConfigRequest{appId=a, sdkVersion=1}". With both fields null the builder is empty,
    // replace clamps its end to the length, and the result is "SdkConfigRequest{}".
    return builder.replace(0, 2, "SdkConfigRequest{").append('}').toString();
  }

  public static final class Builder extends MessageBase.Builder<SdkConfigRequest, Builder> {
    /**
     * The defaults are empty strings, so a decoded message that lacks a field gets "" rather than
     * null.
     */
    public String appId = "";

    public String sdkVersion = "";

    public Builder() {
    }
  }

  public static final class SdkConfigRequestAdapter extends MessageAdapter<SdkConfigRequest> {
    public SdkConfigRequestAdapter() {
      super(EncodingType.LENGTH_DELIMITED, SdkConfigRequest.class);
    }

    @Override
    public int encodedSize(SdkConfigRequest value) {
      // Must count exactly the bytes that encode writes, for the same fields.
      return MessageAdapter.STRING.encodedSizeWithTag(1, value.appId)
          + MessageAdapter.STRING.encodedSizeWithTag(2, value.sdkVersion)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, SdkConfigRequest value) {
      MessageAdapter.STRING.encodeWithTag(writer, 1, value.appId);
      MessageAdapter.STRING.encodeWithTag(writer, 2, value.sdkVersion);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public SdkConfigRequest decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message; endMessage then closes the token that
      // beginMessage opened.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.appId = MessageAdapter.STRING.decode(reader); break;
          case 2: builder.sdkVersion = MessageAdapter.STRING.decode(reader); break;
          default: {
            EncodingType fieldEncoding = reader.peekFieldEncoding();
            // An unknown tag is read with the adapter for its wire encoding and kept in the
            // builder, so it is written back on encode.
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.adapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return new SdkConfigRequest(builder.appId, builder.sdkVersion, builder.buildUnknownFields());
    }
  }
}
