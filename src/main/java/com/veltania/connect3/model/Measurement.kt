/*
 * Lists fifteen measurement entries, each with a fixed index, an offset of 4, and a btwOffset of 0
 * or 16.
 */
package com.veltania.connect3.model

enum class Measurement(val index: Int, val offset: Int, val btwOffset: Int) {
    bL1(76, 4,0),
    bL2(104, 4,0),
    bL3(132, 4,0),
    bf1(168, 4,16),
    bf2(248, 4,16),
    bf3(328, 4,16),
    bf4(408, 4,16),
    bf5(488, 4,16),
    bf6(568, 4,16),
    af1(164, 4,16),
    af2(244, 4,16),
    af3(324, 4,16),
    af4(404, 4,16),
    af5(484, 4,16),
    af6(564, 4,16);
}
