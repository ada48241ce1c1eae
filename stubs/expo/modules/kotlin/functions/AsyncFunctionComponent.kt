// Stands in for Expo's AsyncFunctionComponent and its variants by return type (expo.modules.kotlin.functions: Int, Bool, Double, Float and StringAsyncFunctionComponent): a named function that JavaScript calls with arguments of the given types.
package expo.modules.kotlin.functions

import expo.modules.kotlin.types.AnyType

open class AsyncFunctionComponent(val name: String, val argTypes: Array<AnyType>, private val body: (Array<Any?>) -> Any?) {
  /** Checks and converts the arguments as the host does, then runs the body. */
  fun call(args: Array<Any?>): Any? {
    require(args.size == argTypes.size) { "$name takes ${argTypes.size} arguments, got ${args.size}" }
    return body(Array(args.size) { argTypes[it].convert(args[it]) })
  }
}

class IntAsyncFunctionComponent(name: String, argTypes: Array<AnyType>, body: (Array<Any?>) -> Any?) : AsyncFunctionComponent(name, argTypes, body)

class BoolAsyncFunctionComponent(name: String, argTypes: Array<AnyType>, body: (Array<Any?>) -> Any?) : AsyncFunctionComponent(name, argTypes, body)

class DoubleAsyncFunctionComponent(name: String, argTypes: Array<AnyType>, body: (Array<Any?>) -> Any?) : AsyncFunctionComponent(name, argTypes, body)

class FloatAsyncFunctionComponent(name: String, argTypes: Array<AnyType>, body: (Array<Any?>) -> Any?) : AsyncFunctionComponent(name, argTypes, body)

class StringAsyncFunctionComponent(name: String, argTypes: Array<AnyType>, body: (Array<Any?>) -> Any?) : AsyncFunctionComponent(name, argTypes, body)
