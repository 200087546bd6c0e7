/*
 * Plain holder for a stored notification: ints for the stored id, the notification id and the
 * counts, and strings for the texts that build the grouped message. compareTo looks at the stored
 * id alone.
 */
package com.dalsato.allevents.notification;

/**
 * A shown, still unread notification as stored for grouping the next one. Sorting puts the most
 * recently stored first.
 */
public class UnreadNotification implements Comparable<UnreadNotification> {
    /**
     * Int fields start at 0 until set, so an unset count reads as zero, not as missing.
     */
    private int id, notificationId, recentCount, issueId, subCount;
    private String eventId, type, userName, organizerName, mainTitle, subTitle, boldText;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getNotificationId() { return notificationId; }
    public void setNotificationId(int notificationId) { this.notificationId = notificationId; }
    public String getEventId() { return eventId; }
    public void setEventId(String eventId) { this.eventId = eventId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getOrganizerName() { return organizerName; }
    public void setOrganizerName(String organizerName) { this.organizerName = organizerName; }
    public String getMainTitle() { return mainTitle; }
    public void setMainTitle(String mainTitle) { this.mainTitle = mainTitle; }
    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
    public int getRecentCount() { return recentCount; }
    public void setRecentCount(int recentCount) { this.recentCount = recentCount; }
    public int getIssueId() { return issueId; }
    public void setIssueId(int issueId) { this.issueId = issueId; }
    public int getSubCount() { return subCount; }
    public void setSubCount(int subCount) { this.subCount = subCount; }
    public String getBoldText() { return boldText; }
    public void setBoldText(String boldText) { this.boldText = boldText; }

    @Override
    public int compareTo(UnreadNotification other) {
        // Larger ids sort first. If this id is 7 and the other is 3, the result is -4, so 7 comes
        // before 3. Equal ids give 0 and leave their order to the sort.
        return other.id - id;
    }
}
