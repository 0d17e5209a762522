/*
 * Holds one countdown event as sixteen private fields that are set once by a constructor and read
 * back through getters; no member changes them afterwards. The class implements Android's
 * Parcelable so an Event can be flattened into a Parcel and rebuilt. writeToParcel writes every
 * field, and CREATOR rebuilds the event by handing the Parcel to the private constructor. That
 * constructor must read the values back in exactly the order and types they were written.
 */
package com.telreno.countdown_for_events.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Event implements Parcelable {

    private long id;
    private String title;
    private int ongoing;
    private int icon;
    private int show;
    private long created;
    private long ended;
    private int priority;
    private int whatToDo;
    private int eventFinished;
    private String description;
    private String phoneNumber;
    private int repeat;
    private int fired;
    private int endedTimeDiff;
    private int eventColor;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getOngoing() {
        return ongoing;
    }

    public int getIcon() {
        return icon;
    }

    public int getShow() {
        return show;
    }

    public long getCreated() {
        return created;
    }

    public long getEnded() {
        return ended;
    }

    public String getDescription() {
        return description;
    }

    public int getEventFinished() {
        return eventFinished;
    }

    public int getWhatToDo() {
        return whatToDo;
    }

    public int getPriority() {
        return priority;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getRepeat() {
        return repeat;
    }

    public int getFired() {
        return fired;
    }

    public int getEndedTimeDiff() {
        return endedTimeDiff;
    }

    public int getColor() {
        return eventColor;
    }

    /**
     * The parameter list puts icon before ongoing, while the field and parcel order put ongoing
     * first. Pass arguments by this signature, not by field order.
     */
    public Event(long id, String title, int icon, int ongoing, int show, long created, long ended, int priority, int whatToDo,
                 int eventFinished, String description, String phoneNumber, int repeat, int fired, int endedTimeDiff, int eventColor) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.ongoing = ongoing;
        this.show = show;
        this.created = created;
        this.ended = ended;
        this.priority = priority;
        this.whatToDo = whatToDo;
        this.eventFinished = eventFinished;
        this.description = description;
        this.phoneNumber = phoneNumber;
        this.repeat = repeat;
        this.fired = fired;
        this.endedTimeDiff = endedTimeDiff;
        this.eventColor = eventColor;
    }


    /**
     * Returns 0 because no field holds a file descriptor, which is the only content flag
     * Parcelable defines.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed sequence and ignores flags. Adding, removing or reordering a
     * write without the same change in Event(Parcel) shifts every later read and corrupts the
     * rebuilt object.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.ongoing);
        dest.writeInt(this.icon);
        dest.writeInt(this.show);
        dest.writeLong(this.created);
        dest.writeLong(this.ended);
        dest.writeInt(this.priority);
        dest.writeInt(this.whatToDo);
        dest.writeInt(this.eventFinished);
        dest.writeString(this.description);
        dest.writeString(this.phoneNumber);
        dest.writeInt(this.repeat);
        dest.writeInt(this.fired);
        dest.writeInt(this.endedTimeDiff);
        dest.writeInt(this.eventColor);
    }

    /**
     * Reads with the same long, int and String types in the same order that writeToParcel used. A
     * null string written there comes back as null, so title, description and phoneNumber may be
     * null.
     */
    private Event(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.ongoing = in.readInt();
        this.icon = in.readInt();
        this.show = in.readInt();
        this.created = in.readLong();
        this.ended = in.readLong();
        this.priority = in.readInt();
        this.whatToDo = in.readInt();
        this.eventFinished = in.readInt();
        this.description = in.readString();
        this.phoneNumber = in.readString();
        this.repeat = in.readInt();
        this.fired = in.readInt();
        this.endedTimeDiff = in.readInt();
        this.eventColor = in.readInt();
    }

    /**
     * Android looks up this public static field by the name CREATOR to unparcel Events. newArray
     * gives the framework a typed array of the requested size, filled with nulls.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
