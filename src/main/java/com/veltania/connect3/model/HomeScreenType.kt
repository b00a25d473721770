/*
 * Three home screen modes that carry no data beyond their names.
 */
package com.veltania.connect3.model

enum class HomeScreenType {
    Config, Basic, Advance
}
