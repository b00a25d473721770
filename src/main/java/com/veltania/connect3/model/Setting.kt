/*
 * Holds every fixed string the app uses to reach a unit and to build its commands.
 */
package com.veltania.connect3.model

import com.veltania.connect3.BuildConfig

/**
 * The unit's address, the command group codes and the access codes. Commands read
 * `<UnlockCode><Separator><group><Separator><key><Query>` and write `<key>=<value>`.
 * The system properties `mcu.device.ip` and `mcu.device.port` replace the unit's address and
 * port (e.g. to reach a unit on this machine).
 */
enum class Setting(val value: String) {
    /**
     * The properties are read only when the enum is first initialised, so they must be set before
     * Setting is first used; if a property is absent, the built-in address or port is used.
     */
    DeviceIp(System.getProperty("mcu.device.ip") ?: "192.168.4.1"),
    DevicePort(System.getProperty("mcu.device.port") ?: "5005"),
    UnlockCode(BuildConfig.UNLOCK_CODE),
    /**
     * Exactly one space, which the tests also write literally between the unlock code and the
     * group.
     */
    Separator(" "),
    Query("?"),
    InformationTC("INFORMATION"),
    MeasurementTC("MEASUREMENT"),
    UnitStatusTC("UNITSTATUS"),
    AdvaceMeasurementTC("ADVMEASURE"),
    SendInformationTC("SENDINFO"),
    SendInformationProjectName("PROJECTNAME"),
    SendInstallationType("INSTALLTYPE"),
    DeviceConfigTC("DEVCONFIG"),
    InfoTC("UNITINFO"),
    CommsTC("COMMS"),
    GPSData("GPSDATA"),
    FuseRating("FUSERATING"),
    Restart("RESTART"),
    Reset("RESET"),
    OneTimeUnlockCode(BuildConfig.ADMIN_PASSWORD),
    GridKeyAdminPswd(BuildConfig.GridKey_TEAM_PSWD),
    GridKeyAdminPswd2(BuildConfig.GridKey_TEAM_PSWD2),
    RegionDepotPSWD(BuildConfig.Region_Depot_PSWD),
    ReportingPeriodPSWD(BuildConfig.Reporting_Period_PSWD),
    ReportingPeriodPSWD2(BuildConfig.Reporting_Period_PSWD2),
}
