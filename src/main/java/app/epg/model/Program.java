/*
 * Plain data for one scheduled programme, with times as HH:mm text.
 */
package app.epg.model;

/**
 * 单个节目：开始、结束时间（HH:mm）与标题。
 */
public class Program {
    public String startTime = "";
    public String endTime = "";
    public String title = "";
}
