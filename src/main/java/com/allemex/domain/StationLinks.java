/*
 * Holds a station's four link strings plus an optional table of links. IsLinkAvailable reports
 * whether any link exists, but its result depends only on that table.
 */
package com.allemex.domain;

import java.util.Hashtable;

public class StationLinks {
    private String mContextLink;
    private String mShowsLink;
    private String mScheduleLink;
    private String mPodcastLink;
    private Hashtable<String, String> mLinksTable;
    /**
     * Static, so it is the same value for every instance and for the class itself.
     */
    private static int mNumberOfParams = 4;
    
    public String getContextLink() {
        return mContextLink;
    }
    public void setContextLink(String contextLink) {
        this.mContextLink = contextLink;
    }
    public String getShowsLink() {
        return mShowsLink;
    }
    public void setShowsLink(String showsLink) {
        this.mShowsLink = showsLink;
    }
    public String getScheduleLink() {
        return mScheduleLink;
    }
    public void setScheduleLink(String scheduleLink) {
        this.mScheduleLink = scheduleLink;
    }
    public String getPodcastLink() {
        return mPodcastLink;
    }
    public void setPodcastLink(String podcastLink) {
        this.mPodcastLink = podcastLink;
    }
    public void setLinksTable(Hashtable<String, String> table) {
        this.mLinksTable = table;
    }
    public Hashtable<String, String> getLinksTable() {
        return mLinksTable;
    }
    public static int getNumberOfParams() {
        return mNumberOfParams;
    }
    
    /**
     * Returns true only when the table is non-null and non-empty. Once that outer test passes, the
     * inner check's first clause is already true, so the four string fields never change the
     * answer. For example, a null table with a non-empty context link gives false.
     */
    public boolean IsLinkAvailable() {
        if (mLinksTable != null && mLinksTable.size() > 0) {
            if (mLinksTable.size() > 0 ||
                    (mContextLink != null && mContextLink.length() > 0) ||
                    (mShowsLink != null && mShowsLink.length() > 0) ||
                    (mScheduleLink != null && mScheduleLink.length() > 0) ||
                    (mPodcastLink != null && mPodcastLink.length() > 0) ) {
                return true;
            }
            return false;
        }
        return false;
    }
}
