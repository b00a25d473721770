/*
 * Picks the device type from two factory values, and for MCU_106 also records the installation
 * type in SessionManager.
 */
package com.veltania.connect3.model

import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.helper.makeInt

enum class DeviceType(val deviceName: String, val hardwareVersion: Int) {
    MCU_318("MCU318", 318),
    MCU_106("MCU106", 106);

    companion object {
        fun identifyMCUDeviceType(factoryHardwareIdentity: String, factoryMCURole: Int): DeviceType{

          // MCU_106 is chosen when the identity, passed through makeInt(318), equals 106, or when
          // the role is 4 to 8. For example, role 5 stores 5, while identity 106 with role 2
          // stores NONE's value 8.
          if(factoryHardwareIdentity.makeInt(318) == MCU_106.hardwareVersion || 4<=factoryMCURole && factoryMCURole < 9){
              SessionManager.installationType = if(4<=factoryMCURole && factoryMCURole<9) factoryMCURole else InstallationType.NONE.value
              return MCU_106
          }
            return MCU_318
        }
    }
}
