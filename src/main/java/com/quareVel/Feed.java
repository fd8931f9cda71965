/*
 * Holds one feed post as plain fields, each with a getter and a setter: the post text and creation
 * date, the ids of the post and its poster, and the poster's name, alias and picture. Nothing is
 * validated or computed.
 */
package com.quareVel;

public class Feed
{
    /**
     * Kept as the raw string it was set with; no date parsing happens here.
     */
    private String create_date;
    private String feed;
    private long feed_id;
    private long feeder_id;
    private String name;
    private String alias;
    private String pict;

    public long getFeed_id()
    {
        return feed_id;
    }

    public void setFeed_id(long feed_id)
    {
        this.feed_id = feed_id;
    }

    public long getFeeder_id()
    {
        return feeder_id;
    }

    public void setFeeder_id(long feeder_id)
    {
        this.feeder_id = feeder_id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    public String getPict()
    {
        return pict;
    }

    public void setPict(String pict)
    {
        this.pict = pict;
    }

    public String getFeed()
    {
        return feed;
    }

    public void setFeed(String feed)
    {
        this.feed = feed;
    }

    public String getCreate_date()
    {
        return create_date;
    }

    public void setCreate_date(String create_date)
    {
        this.create_date = create_date;
    }

}
