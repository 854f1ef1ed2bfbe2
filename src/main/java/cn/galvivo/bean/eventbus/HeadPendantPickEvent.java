package cn.galvivo.bean.eventbus;

/**
 * Posted when the user picked a pendant for the avatar elsewhere, so the info edit screen loads
 * the profile again.
 */
public class HeadPendantPickEvent {
}
