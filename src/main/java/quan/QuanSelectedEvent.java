package quan;

/**
 * Posted when a quan (a circle of the follow feed) is picked; the home tab then shows its first page.
 */
public class QuanSelectedEvent {
}
