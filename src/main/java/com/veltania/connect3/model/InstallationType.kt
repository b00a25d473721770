/*
 * Lists the pole-mount installation types, each with a display title, a stored value and a
 * separate index. getInstallationType maps a stored value back to its type.
 */
package com.veltania.connect3.model

enum class InstallationType(val installationTypeTitle: String, val value: Int, val index: Int) {
    POLE_MOUNT_3_PHASE_WITH_NEUTRAL("Pole Mount - 3 Phase with Neutral", 5,2),
    POLE_MOUNT_3_PHASE_WITHOUT_NEUTRAL("Pole Mount - 3 Phase without Neutral", 4,1),
    POLE_MOUNT_3_SINGLE_PHASE("Pole Mount - Single Phase", 6, 3),
    POLE_MOUNT_3_SPLIT_PHASE("Pole Mount - Split Phase and Neutral", 7, 4),
    /**
     * NONE's value 8 is what DeviceType stores when the role falls outside 4 to 8. A role of
     * exactly 8 also maps here.
     */
    NONE("<none>", 8, 0);

    companion object {
        /**
         * A value with no match, such as 3, returns NONE; 4 returns
         * POLE_MOUNT_3_PHASE_WITHOUT_NEUTRAL. Value and index follow different orders: value 4 has
         * index 1 and value 5 has index 2.
         */
        fun getInstallationType(value: Int): InstallationType {
            return when (value) {
                POLE_MOUNT_3_PHASE_WITHOUT_NEUTRAL.value -> POLE_MOUNT_3_PHASE_WITHOUT_NEUTRAL
                POLE_MOUNT_3_PHASE_WITH_NEUTRAL.value -> POLE_MOUNT_3_PHASE_WITH_NEUTRAL
                POLE_MOUNT_3_SINGLE_PHASE.value -> POLE_MOUNT_3_SINGLE_PHASE
                POLE_MOUNT_3_SPLIT_PHASE.value -> POLE_MOUNT_3_SPLIT_PHASE
                else -> NONE
            }
        }
    }

}
