package cn.galvivo.bean.eventbus;

/**
 * Posted when the user picked a pendant for the avatar elsewhere, so the info edit screen loads
 * the profile again. No file holds this class: written from its subscriber
 * (UserInfoEditActivity), which reads nothing from it.
 */
public class HeadPendantPickEvent {
}
