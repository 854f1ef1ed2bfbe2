// Stand-in for the Tencent IM SDK's profile of the signed-in user (com.tencent.imsdk.v2.V2TIMUserFullInfo),
// part of the IM replacement (see V2TIMManager); profiles are not kept, so none is ever made.
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo {
}
