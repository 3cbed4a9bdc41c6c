package unnamed;

/**
 * A meeting status the user can give a meeting note (ListMeetingStatus).
 */
public class StatusItem extends SpinnerItem {
}
