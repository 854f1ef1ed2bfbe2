// Stand-in for the Tencent IM SDK's profile of the signed-in user
// (com.tencent.imsdk.v2.V2TIMUserFullInfo), which can't be had here; no one is signed in, so none
// is ever made.
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo {
}
