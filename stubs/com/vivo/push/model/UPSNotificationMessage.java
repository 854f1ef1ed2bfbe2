// Stand-in for vivo push's notification message (com.vivo.push.model.UPSNotificationMessage; the vivo
// push SDK is not in the registries): what a tapped vivo notification carries; nothing is read of it.
package com.vivo.push.model;

public class UPSNotificationMessage {
}
