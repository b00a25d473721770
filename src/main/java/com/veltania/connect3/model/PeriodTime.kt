/*
 * Lists selectable periods, each with an id, a display label, a value with its unit, and its
 * length in minutes; for example, Hr6 is 360.
 */
package com.veltania.connect3.model

enum class PeriodTime(val id: Int, val time: String, val value: Int, val unit: String, val minutes: Int) {
    Min1(1, "1 Minute", 1, "Minutes", 1),
    Min10(2, "10 Minutes", 10, "Minutes", 10),
    Min30(3, "30 Minutes", 30, "Minutes", 30),
    Hr1(4, "1 Hour", 1, "Hour", 60),
    Hr6(5, "6 Hour", 6, "Hour", 360),
    Hr12(6, "12 Hour", 12, "Hour", 720),
    Hr24(7, "24 Hour", 24, "Hour", 1440)
}
