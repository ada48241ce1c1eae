// Stands in for Expo's AsyncFunctionComponent and its typed variants under their shrunk names (Ib.f_2, l_2, i_2, j_2, k_2, n_2): a named function that JavaScript calls with arguments of the given types.
package Ib

import Qb.b_2

open class f_2(val name: String, val argTypes: Array<b_2>, private val body: (Array<Any?>) -> Any?) {
  /** Checks and converts the arguments as the host does, then runs the body. */
  fun call(args: Array<Any?>): Any? {
    require(args.size == argTypes.size) { "$name takes ${argTypes.size} arguments, got ${args.size}" }
    return body(Array(args.size) { argTypes[it].convert(args[it]) })
  }
}

class l_2(name: String, argTypes: Array<b_2>, body: (Array<Any?>) -> Any?) : f_2(name, argTypes, body)

class i_2(name: String, argTypes: Array<b_2>, body: (Array<Any?>) -> Any?) : f_2(name, argTypes, body)

class j_2(name: String, argTypes: Array<b_2>, body: (Array<Any?>) -> Any?) : f_2(name, argTypes, body)

class k_2(name: String, argTypes: Array<b_2>, body: (Array<Any?>) -> Any?) : f_2(name, argTypes, body)

class n_2(name: String, argTypes: Array<b_2>, body: (Array<Any?>) -> Any?) : f_2(name, argTypes, body)
