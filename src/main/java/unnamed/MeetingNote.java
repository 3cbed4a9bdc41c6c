/*
 * Read-only holder of a note's date, status and text; with no setters, the values are those it was
 * built with.
 */
package unnamed;

/**
 * One saved meeting note (DisplayMeetingNotesHist).
 */
public class MeetingNote {

    private String date;
    private String status;
    private String notes;

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getNotes() {
        return notes;
    }
}
