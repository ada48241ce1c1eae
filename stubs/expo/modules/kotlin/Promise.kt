// Stands in for Expo's Promise (expo.modules.kotlin.Promise): how an async module function answers JavaScript.
package expo.modules.kotlin

interface Promise {
    fun resolve(value: Any?)
}
