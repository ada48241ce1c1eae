// Stands in for Expo's Module (expo.modules.kotlin.modules.Module): a native module whose definition the host reads.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
    lateinit var appContext: AppContext

    abstract fun definition(): ModuleDefinitionData
}
