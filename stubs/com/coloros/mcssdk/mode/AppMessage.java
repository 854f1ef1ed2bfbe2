// Stand-in for OPPO push's message kind com.coloros.mcssdk.mode.AppMessage (the OPPO push SDK is not in
// the registries): a message OppoPushService may be handed; it carries nothing here.
package com.coloros.mcssdk.mode;

public class AppMessage {
}
