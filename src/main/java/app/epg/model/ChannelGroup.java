/*
 * Named group of channels; a non-empty password keeps the group locked until the correct password
 * is entered.
 */
package app.epg.model;

import java.util.ArrayList;

/**
 * 频道分组，password 为空表示不加密。
 */
public class ChannelGroup {
    public String name = "";
    public String password = "";
    public ArrayList<Channel> channels = new ArrayList<>();
}
